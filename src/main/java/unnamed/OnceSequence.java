/*
 * Lets an Iterable be iterated a single time, even when several threads ask at once.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands out the source's iterator once; a second call throws.
 */
public final class OnceSequence implements Iterable {
    public final AtomicReference<Iterable> source;

    public OnceSequence(Iterable source) {
        this.source = new AtomicReference<>(source);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet clears the source atomically, so when two threads race only one gets the
        // iterator.
        Iterable sequence = this.source.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
