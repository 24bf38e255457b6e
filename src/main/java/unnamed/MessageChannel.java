package unnamed;

import java.nio.ByteBuffer;

/**
 * Subscribe and publish are both keyed by the same channel name string.
 */
public interface MessageChannel {
    public void subscribe(String remainder, BufferConsumer callBack);
    public void publish(String remainder, ByteBuffer data, ReplyCallback publishCallback);
}
