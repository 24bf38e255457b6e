/*
 * Wraps one iterator, and every iterator() call returns that same instance, so a second loop sees
 * only what the first left.
 */
package unnamed;

import java.util.Iterator;

public final class IteratorSequence implements Iterable {
    public final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        return this.iterator;
    }
}
