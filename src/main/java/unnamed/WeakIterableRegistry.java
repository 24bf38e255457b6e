/*
 * Iterable whose every iterator call makes a new EmptyIterator and records it as a key in a
 * WeakHashMap, so each entry goes away once its iterator is unreachable.
 */
package unnamed;

import java.util.Iterator;
import java.util.WeakHashMap;

public final class WeakIterableRegistry implements Iterable {
    public final WeakHashMap iterators;

    @Override
    public final boolean equals(Object obj) {
        // Any two registries compare equal, hash to 0 and print as []; the iterator calls in these
        // methods only add entries to the map.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakIterableRegistry)) {
            return false;
        }
        WeakIterableRegistry other = (WeakIterableRegistry) obj;
        iterator();
        other.iterator();
        return true;
    }

    @Override
    public final int hashCode() {
        iterator();
        return 0;
    }

    @Override
    public final Iterator iterator() {
        EmptyIterator it = new EmptyIterator();
        this.iterators.put(it, Boolean.FALSE);
        return it;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        iterator();
        sb.append("]");
        return sb.toString();
    }

    public WeakIterableRegistry() {
        this.iterators = new WeakHashMap();
    }
}
