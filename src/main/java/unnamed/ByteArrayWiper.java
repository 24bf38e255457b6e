/*
 * Zeroes three byte arrays when closed, so a try-with-resources block clears them on exit even
 * when an exception leaves it.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayWiper implements AutoCloseable {
    public final byte[] first;
    public final byte[] second;
    public final byte[] third;

    public ByteArrayWiper(byte[] first, byte[] second, byte[] third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void close() {
        // Each array is filled over its full length, in the order first, second, third. A null
        // array throws NullPointerException, and the arrays after it stay as they are.
        byte[] firstBytes = this.first;
        Arrays.fill(firstBytes, 0, firstBytes.length, (byte) 0);
        byte[] secondBytes = this.second;
        Arrays.fill(secondBytes, 0, secondBytes.length, (byte) 0);
        byte[] thirdBytes = this.third;
        Arrays.fill(thirdBytes, 0, thirdBytes.length, (byte) 0);
    }
}
