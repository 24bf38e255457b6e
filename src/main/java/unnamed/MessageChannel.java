/*
 * Contract for named channels: subscribe a buffer handler, or publish data with a reply callback.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageChannel {
    public void subscribe(String channel, BufferConsumer handler);
    public void publish(String channel, ByteBuffer data, ReplyCallback publishCallback);
}
