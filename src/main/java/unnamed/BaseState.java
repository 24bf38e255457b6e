package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Node of a lock-free list. A removed node's next is a RemovedItem wrapping its successor.
 */
public class BaseState {
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(BaseState.class, Object.class, "next");
    public static final AtomicReferenceFieldUpdater removedUpdater = AtomicReferenceFieldUpdater.newUpdater(BaseState.class, RemovedItem.class, "removedRef");
    private volatile Object next = this;
    private volatile BaseState prev = this;
    private volatile RemovedItem removedRef;

    public final Object getNext() {
        return this.next;
    }

    /**
     * Unlinks the removed nodes before this one, pointing the first live predecessor here.
     */
    public final void helpRemove() {
        BaseState before = this.prev;
        while (before.next instanceof RemovedItem) {
            BaseState earlier = before.prev;
            if (earlier == before || !nextUpdater.compareAndSet(earlier, before, this)) {
                return;
            }
            this.prev = earlier;
            before = earlier;
        }
    }

    public boolean isClosed() {
        return false;
    }
}
