/*
 * Iterates an int progression from first toward last in steps of step, boxing each value for the
 * Iterator interface.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    public final int end;
    public boolean hasNext;
    public int next;
    public final int step;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements = false;
        // A positive step needs first <= last, and any other step needs first >= last; for example
        // (5, 1, 1) is empty.
        if (step > 0 ? first <= last : first >= last) {
            hasElements = true;
        }
        this.hasNext = hasElements;
        // In the empty case next is last, so nextInt takes the end branch and throws
        // NoSuchElementException.
        this.next = !hasElements ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    public final int nextInt() {
        int value = this.next;
        // last must be reachable from first in whole steps; reaching it returns it once and clears
        // hasNext, so (1, 5, 2) yields 1, 3, 5.
        if (value != this.end) {
            this.next = this.step + value;
        } else if (!this.hasNext) {
            throw new NoSuchElementException();
        } else {
            this.hasNext = false;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
