/*
 * Reads a list forward from startIndex. hasNext checks the list's current size on each call, so
 * elements added meanwhile are visited. A start at or past the size yields nothing.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over a list from a start index.
 */
public final class EnumListIterator implements Iterator {
    public int index;
    public final List list;

    public EnumListIterator(int startIndex, List list) {
        this.index = startIndex;
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.list.size();
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        List list = this.list;
        int i = this.index;
        // The index advances before get, so an exception thrown by get still moves the iterator
        // on.
        this.index = i + 1;
        return list.get(i);
    }
}
