/*
 * Closed int range that iterates through IntRangeIterator with step 1; toString joins the bounds
 * with "..", so first 3 and last 7 print as "3..7".
 */
package unnamed;

import java.util.Iterator;

/**
 * Closed range first..last of ints, step 1; empty when last < first.
 */
public final class IntRange implements Iterable {
    public final int first;
    public final int last;

    public IntRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public final Iterator iterator() {
        return new IntRangeIterator(this.first, this.last, 1);
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
