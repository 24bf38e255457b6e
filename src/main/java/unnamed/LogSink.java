/*
 * Reads an IndexedMap's parallel keys and values arrays by index for its set views. backing is
 * declared as Object and cast to IndexedMap on every call.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Set;

/**
 * Column access to an IndexedMap for its set views: column 0 the keys, column 1 the values.
 */
public final class LogSink {
    public final Object backing;

    public LogSink(IndexedMap backing) {
        this.backing = backing;
    }

    public final Object elementAt(int index, int column) {
        IndexedMap map = (IndexedMap) this.backing;
        // Any column other than 0 reads from values.
        return column == 0 ? map.keys[index] : map.values[index];
    }

    public final void removeAt(int index) {
        ((IndexedMap) this.backing).removeAt(index);
    }

    public final Object[] toArrayOf(int column, Object[] array) {
        int count = ((IndexedMap) this.backing).count;
        // An array that is too small is replaced by a new one of the same component type with
        // exactly count slots.
        if (array.length < count) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
        }
        for (int i = 0; i < count; i++) {
            array[i] = elementAt(i, column);
        }
        // A larger array gets null just after the last element, as Collection.toArray requires:
        // with count 2 and length 5, only array[2] is cleared.
        if (array.length > count) {
            array[count] = null;
        }
        return array;
    }

    public static boolean setEquals(Set set, Object other) {
        if (set == other) {
            return true;
        }
        if (!(other instanceof Set)) {
            return false;
        }
        Set otherSet = (Set) other;
        try {
            // Equal size plus containsAll decides equality; a ClassCastException or
            // NullPointerException from the contains checks counts as not equal.
            return set.size() == otherSet.size() && set.containsAll(otherSet);
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
    }
}
