/*
 * Reads a byte buffer together with a reply handler, and may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BufferConsumer {
    void read(ByteBuffer byteBuffer, FlutterReplyHandler flutterReplyHandler) throws IOException;
}
