/*
 * A ByteArrayOutputStream that hands out its internal array directly, not a copy, so the array can
 * be longer than the data and size() gives the valid length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayStream extends ByteArrayOutputStream {
    public final byte[] getBuffer() {
        return this.buf;
    }

    public final byte[] getBufferChecked() {
        return getBuffer();
    }

    public ExposedByteArrayStream(int size) {
        super(size);
    }

    public ExposedByteArrayStream() {
    }
}
