/*
 * Implements the atomic field operations of WidgetUtil with five AtomicReferenceFieldUpdater
 * instances, each working on one reference field of FutureBase or WaiterNode objects. The three
 * compare-and-set methods share one loop shape and return whether their swap happened. The two
 * lazy setters store a link or a thread with an ordered write instead of a full fence. The
 * instance keeps no state besides the updaters given to the constructor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaters extends WidgetUtil {
    /**
     * Each updater must have been built for the class of the objects later passed to it, or its
     * calls throw ClassCastException.
     */
    public final AtomicReferenceFieldUpdater waiterUpdater;
    public final AtomicReferenceFieldUpdater lazyNextUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater statusUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    /**
     * Swaps the status field from expected to ListenerNode.TOMBSTONE; on failure it re-reads the
     * field, retries only while it still holds expected, and returns false once another value is
     * seen.
     */
    @Override
    public final boolean matches(FutureBase node, ListenerNode expected) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.statusUpdater;
            if (updater.compareAndSet(node, expected, ListenerNode.TOMBSTONE)) {
                return true;
            }
        } while (updater.get(node) == expected);
        return false;
    }

    /**
     * Same loop as matches, on the value field and with a caller-given update.
     */
    @Override
    public final boolean equalsWith(FutureBase node, Object expected, Object update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.valueUpdater;
            if (updater.compareAndSet(node, expected, update)) {
                return true;
            }
        } while (updater.get(node) == expected);
        return false;
    }

    /**
     * Same loop again, on the next link of the FutureBase.
     */
    @Override
    public final boolean compareNodes(FutureBase node, WaiterNode current, WaiterNode update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.nextUpdater;
            if (updater.compareAndSet(node, current, update)) {
                return true;
            }
        } while (updater.get(node) == current);
        return false;
    }

    /**
     * lazySet stores with release ordering but no full fence, so another thread may see the link
     * only after a later volatile write or CAS.
     */
    @Override
    public final void onSetLink(WaiterNode current, WaiterNode update) {
        this.lazyNextUpdater.lazySet(current, update);
    }

    @Override
    public final void onThreadBlocked(WaiterNode current, Thread waiter) {
        this.waiterUpdater.lazySet(current, waiter);
    }

    public AtomicUpdaters(AtomicReferenceFieldUpdater waiterUpdater, AtomicReferenceFieldUpdater lazyNextUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater statusUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.waiterUpdater = waiterUpdater;
        this.lazyNextUpdater = lazyNextUpdater;
        this.nextUpdater = nextUpdater;
        this.statusUpdater = statusUpdater;
        this.valueUpdater = valueUpdater;
    }
}
