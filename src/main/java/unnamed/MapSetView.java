/*
 * Presents an IndexedMap, reached through LogSink.backing, as a live Set: mode 0 is the view of
 * key/value entries and any other mode is the view of keys. Reads go straight to the map's count
 * and indexOfKey and to LogSink.elementAt, where index 0 gives keys and 1 gives values, so nothing
 * is copied and the view follows the map's current contents. The entry view supports lookup, bulk
 * insertion and clearing but rejects removal and arrays; the key view supports removal but rejects
 * insertion.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapSetView implements Set {
    /**
     * 0 selects the entry view; every other value selects the key view.
     */
    public final int mode;
    public final LogSink map;

    public MapSetView(LogSink map, int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public final boolean add(Object element) {
        switch (this.mode) {
            case 0:
                // The entry view only accepts entries, but never adds them.
                Map.Entry entry = (Map.Entry) element;
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        switch (this.mode) {
            case 0:
                IndexedMap backing = (IndexedMap) this.map.backing;
                int oldCount = backing.count;
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    backing.put(entry.getKey(), entry.getValue());
                }
                // Reports a change only when the count differs: putting an entry whose key already
                // exists replaces its value but leaves the count as it was, so adding only such
                // entries returns false.
                return oldCount != backing.count;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (this.mode) {
            case 0:
                ((IndexedMap) this.map.backing).clear();
                break;
            default:
                ((IndexedMap) this.map.backing).clear();
                break;
        }
    }

    @Override
    public final boolean contains(Object element) {
        switch (this.mode) {
            case 0:
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    Object key = entry.getKey();
                    LogSink source = this.map;
                    int index = ((IndexedMap) source.backing).indexOfKey(key);
                    if (index >= 0) {
                        Object stored = source.elementAt(index, 1);
                        Object value = entry.getValue();
                        // The identity check covers two nulls; otherwise equals runs on the stored
                        // value, so a stored null never matches a non-null value.
                        return stored == value || stored != null && stored.equals(value);
                    }
                }
                return false;
            default:
                // Key view membership is simply whether the key has an index.
                return ((IndexedMap) this.map.backing).indexOfKey(element) >= 0;
        }
    }

    @Override
    public final boolean containsAll(Collection collection) {
        switch (this.mode) {
            case 0:
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    // Stops at the first element that is not an entry present with an equal value;
                    // an empty collection gives true.
                    if (!contains(it.next())) {
                        return false;
                    }
                }
                return true;
            default:
                IndexedMap backing = (IndexedMap) this.map.backing;
                Iterator keys = collection.iterator();
                while (keys.hasNext()) {
                    if (!backing.containsKey(keys.next())) {
                        return false;
                    }
                }
                return true;
        }
    }

    @Override
    public final boolean equals(Object other) {
        switch (this.mode) {
            case 0:
                return LogSink.setEquals(this, other);
            default:
                return LogSink.setEquals(this, other);
        }
    }

    @Override
    public final int hashCode() {
        switch (this.mode) {
            case 0:
                LogSink source = this.map;
                int hash = 0;
                for (int i = ((IndexedMap) source.backing).count - 1; i >= 0; i--) {
                    Object key = source.elementAt(i, 0);
                    Object value = source.elementAt(i, 1);
                    // Follows the Set and Map.Entry hash rules: each entry adds keyHash XOR
                    // valueHash, with null hashing to 0, e.g. entries with hashes (3,5) and (6,6)
                    // give 6 + 0 = 6.
                    hash += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
                }
                return hash;
            default:
                LogSink keySource = this.map;
                int keyHash = 0;
                for (int i = ((IndexedMap) keySource.backing).count - 1; i >= 0; i--) {
                    Object key = keySource.elementAt(i, 0);
                    // The key view hash is the sum of the key hashes, with null counting as 0,
                    // which is the Set hash rule.
                    keyHash += key == null ? 0 : key.hashCode();
                }
                return keyHash;
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.mode) {
            case 0:
                return ((IndexedMap) this.map.backing).count == 0;
            default:
                return ((IndexedMap) this.map.backing).count == 0;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                return new EntryIterator(this.map);
            default:
                return new IndexedIterator(this.map, 0);
        }
    }

    @Override
    public final boolean remove(Object element) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                LogSink source = this.map;
                int index = ((IndexedMap) source.backing).indexOfKey(element);
                // An absent key leaves the map untouched and returns false; a found key is removed
                // by its position through LogSink.removeAt.
                if (index < 0) {
                    return false;
                }
                source.removeAt(index);
                return true;
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                IndexedMap backing = (IndexedMap) this.map.backing;
                int oldCount = backing.count;
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    backing.remove(it.next());
                }
                // True only if the count dropped.
                return oldCount != backing.count;
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                IndexedMap backing = (IndexedMap) this.map.backing;
                int oldCount = backing.count;
                // Each key not in the collection is removed through the key view's iterator while
                // it is walked, so an empty collection empties the map.
                Iterator it = ((MapSetView) backing.keySet()).iterator();
                while (it.hasNext()) {
                    if (!collection.contains(it.next())) {
                        it.remove();
                    }
                }
                return oldCount != backing.count;
        }
    }

    @Override
    public final int size() {
        switch (this.mode) {
            case 0:
                return ((IndexedMap) this.map.backing).count;
            default:
                return ((IndexedMap) this.map.backing).count;
        }
    }

    @Override
    public final Object[] toArray() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                LogSink source = this.map;
                int count = ((IndexedMap) source.backing).count;
                Object[] array = new Object[count];
                for (int i = 0; i < count; i++) {
                    // Keys are copied in index order from 0 to count-1; an empty map yields a
                    // zero-length array.
                    array[i] = source.elementAt(i, 0);
                }
                return array;
        }
    }

    @Override
    public final Object[] toArray(Object[] array) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // The typed variant is delegated to LogSink with 0, the same index elementAt uses
                // for keys.
                return this.map.toArrayOf(0, array);
        }
    }
}
