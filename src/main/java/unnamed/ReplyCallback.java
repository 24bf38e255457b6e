/*
 * Callback with one method that receives a reply as a ByteBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    void reply(ByteBuffer reply);
}
