/*
 * Walks a LogSink by position, fetching each element through elementAt with a fixed kind. remove
 * deletes the element returned last.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {
    public int count;
    public boolean canRemove = false;
    public int position;
    public final LogSink owner;
    public final int kind;

    public IndexedIterator(LogSink owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        // The count is read once from the backing IndexedMap. Removals made through this iterator
        // keep it in step, but hasNext compares against this stored count.
        this.count = ((IndexedMap) owner.backing).count;
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.count;
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            // Removing steps back one position so that the same index is read by the next call to
            // next. For example, after next() returns index 2, position 3 goes back to 2 and count
            // drops by one.
            int index = this.position - 1;
            this.position = index;
            this.count--;
            // canRemove is reset, so a second remove without a call to next in between throws
            // IllegalStateException.
            this.canRemove = false;
            this.owner.removeAt(index);
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            Object element = this.owner.elementAt(this.position, this.kind);
            this.position++;
            this.canRemove = true;
            return element;
        }
        throw new NoSuchElementException();
    }
}
