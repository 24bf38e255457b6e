/*
 * Keys and values share an index, and indexes 0 to count-1 are in use. put appends a new key or
 * overwrites the value of an existing one in place. removeAt shifts the later entries down so the
 * order is kept. Every lookup is a linear scan, so the cost grows with size.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Set;

/**
 * Map kept in two parallel arrays in insertion order; lookups scan by equality.
 */
public final class IndexedMap extends AbstractMap {
    public int count;
    public Object[] keys = new Object[4];
    public Object[] values = new Object[4];

    public final int indexOfKey(Object key) {
        for (int i = 0; i < this.count; i++) {
            Object k = this.keys[i];
            // The identity check lets a null key match a stored null.
            if (k == key || (k != null && k.equals(key))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Object get(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? this.values[i] : null;
    }

    @Override
    public final Object put(Object key, Object value) {
        int i = indexOfKey(key);
        // An existing key keeps its position; only the value changes.
        if (i >= 0) {
            Object old = this.values[i];
            this.values[i] = value;
            return old;
        }
        if (this.count == this.keys.length) {
            // Capacity doubles when full: 4, then 8, then 16.
            this.keys = Arrays.copyOf(this.keys, this.count * 2);
            this.values = Arrays.copyOf(this.values, this.count * 2);
        }
        this.keys[this.count] = key;
        this.values[this.count] = value;
        this.count++;
        return null;
    }

    @Override
    public final Object remove(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? removeAt(i) : null;
    }

    public final Object removeAt(int index) {
        Object old = this.values[index];
        int tail = this.count - index - 1;
        // Example: count 5, removing index 1 moves the 3 entries after it down by one.
        System.arraycopy(this.keys, index + 1, this.keys, index, tail);
        System.arraycopy(this.values, index + 1, this.values, index, tail);
        this.count--;
        // The freed last slot is set to null so the arrays no longer point at the removed objects.
        this.keys[this.count] = null;
        this.values[this.count] = null;
        return old;
    }

    @Override
    public final boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final void clear() {
        // The arrays keep their grown capacity.
        Arrays.fill(this.keys, null);
        Arrays.fill(this.values, null);
        this.count = 0;
    }

    @Override
    public final Set keySet() {
        // The views are built over this map through a LogSink that wraps it.
        return new MapSetView(new LogSink(this), 1);
    }

    @Override
    public final Set entrySet() {
        return new MapSetView(new LogSink(this), 0);
    }
}
