/*
 * Walks entries by index, from position up to an end fixed when the iterator was built. It reads
 * key slot 0 and value slot 1 through the owner and deletes through owner.removeAt.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the entries of the IndexedMap behind a LogSink; remove drops the last entry given.
 */
public final class EntryIterator implements Iterator {
    public final LogSink owner;
    public int position;
    public int end;
    public boolean canRemove;

    public EntryIterator(LogSink owner) {
        this.owner = owner;
        // The entry count is read once here, so entries added after construction are not visited.
        this.end = ((IndexedMap) owner.backing).count;
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.end;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.position++;
        this.canRemove = true;
        return new AbstractMap.SimpleEntry(this.owner.elementAt(i, 0), this.owner.elementAt(i, 1));
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        // Steps back onto the entry just returned. After next returns index 2, position is 3, and
        // remove makes it 2 and shrinks end by one. The next call to next reads index 2 again.
        this.position--;
        this.end--;
        this.canRemove = false;
        this.owner.removeAt(this.position);
    }
}
