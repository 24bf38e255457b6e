/*
 * Stateless static helpers over raw collections and primitive arrays; they loop or delegate to
 * java.util.Arrays, and a null array argument throws NullPointerException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Array helpers: list views, int-array search and conversion, byte-array joins and slices.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static List asList(Object... values) {
        // The list is backed by the varargs array: its size is fixed and set writes through to the
        // array.
        return Arrays.asList(values);
    }

    public static int[] toIntArray(Collection collection) {
        int[] result = new int[collection.size()];
        int i = 0;
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            // Each element must be a Number, or ClassCastException is thrown; longs and doubles
            // are narrowed by intValue.
            result[i++] = ((Number) iterator.next()).intValue();
        }
        return result;
    }

    public static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static Iterable asIterable(int[] values) {
        ArrayList list = new ArrayList(values.length);
        for (int v : values) {
            list.add(Integer.valueOf(v));
        }
        return list;
    }

    /**
     * Each byte is boxed, passed to transform, and the results are appended in order; with a
     * ByteEncoder of kind 10, the bytes 0x01 and 0xff give 01ff.
     */
    public static String joinToString(byte[] values, Transformer transform) {
        StringBuilder sb = new StringBuilder();
        for (byte b : values) {
            sb.append(transform.transform(Byte.valueOf(b)));
        }
        return sb.toString();
    }

    /**
     * Index of the first zero byte, or -1 if none, as when finding the end of a NUL-terminated
     * string.
     */
    public static int indexOfZero(byte[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Arguments run from, array, to. Only an over-long to gets this message; a negative from, or
     * from past to, is rejected by Arrays.copyOfRange.
     */
    public static byte[] copyRange(int from, byte[] values, int to) {
        if (to > values.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + values.length + ").");
        }
        return Arrays.copyOfRange(values, from, to);
    }

    /**
     * Example: a = {1, 2} and b = {3} give a copy of a padded to length 3, then b written from
     * index 2: {1, 2, 3}.
     */
    public static byte[] plus(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
