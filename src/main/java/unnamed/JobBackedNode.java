/*
 * Abstract list node tied to one JobSupport, acting as a state handle for that job. dispose
 * removes the node in one of two ways. When the node is itself the job's whole state, the job's
 * status is swapped for the shared sentinel. When the job's state is a handle with a parent
 * handle, the node is unlinked from its list. getJob guards the job field, and both dispose and
 * toString go through it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A list node bound to one job. job must be assigned before getJob, dispose or toString are
 * used.
 */
public abstract class JobBackedNode extends BaseState implements Disposable, StateHandle, Transformer
{
    public JobSupport job;
    
    /**
     * Fails through WidgetHelper.throwUninitialized when job is null; the throw null after it runs
     * only if that helper returns.
     */
    public final JobSupport getJob() {
        final JobSupport job = this.job;
        if (job == null) {
            WidgetHelper.throwUninitialized("job");
            throw null;
        }
        return job;
    }
    
    @Override
    public final void dispose() {
        // Re-reads the job's state on each pass and exits through one of three paths: nothing to
        // do, a list unlink, or a state swap.
        final JobSupport job = this.getJob();
        while (true) {
            final Object state = job.getState();
            // A state that is not a node stands for a list; the unlink runs only when that state
            // reports a parent handle, and otherwise dispose does nothing.
            if (!(state instanceof JobBackedNode)) {
                if (state instanceof StateHandle && ((StateHandle)state).getParentHandle() != null) {
                    // unlink this node from the list it is part of
                    while (true) {
                        final Object next = this.getNext();
                        // A RemovedItem successor means this node is already logically removed,
                        // and a self-link means it sits in no list, so both end the removal.
                        if (next instanceof RemovedItem) {
                            return;
                        }
                        if (next == this) {
                            return;
                        }
                        final BaseState nextNode = (BaseState)next;
                        final AtomicReferenceFieldUpdater removedUpdater = BaseState.removedUpdater;
                        // The marker wrapping the successor is created lazily and cached on that
                        // successor through removedUpdater, so later removals can reuse it.
                        RemovedItem removed = (RemovedItem)removedUpdater.get(nextNode);
                        if (removed == null) {
                            removed = new RemovedItem(nextNode);
                            removedUpdater.lazySet(nextNode, removed);
                        }
                        AtomicReferenceFieldUpdater nextUpdater;
                        do {
                            nextUpdater = BaseState.nextUpdater;
                            // Swinging this node's next from the successor to its marker is the
                            // removal step, and nextNode.helpRemove then finishes the work. The
                            // CAS is retried while next is unchanged, and a changed next restarts
                            // the loop from a fresh read.
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.helpRemove();
                                return;
                            }
                        } while (nextUpdater.get(this) == next);
                    }
                }
                return;
            }
            // Another node is the job's single state, so this node is not installed there and
            // nothing needs removing.
            if (state != this) {
                break;
            }
            final AtomicReferenceFieldUpdater statusUpdater = JobSupport.statusUpdater;
            final Sentinel sentinel = FileIo.sentinel;
            // When this node is the job's whole state, it is replaced by the shared sentinel; if
            // the status changes meanwhile, the outer loop reads it again and decides anew.
            do {
                if (statusUpdater.compareAndSet(job, state, sentinel)) {
                    return;
                }
            } while (statusUpdater.get(job) == state);
        }
    }
    
    @Override
    public final boolean isActive() {
        // A node always reports itself active and never has a parent handle.
        return true;
    }
    
    @Override
    public final DefaultState getParentHandle() {
        return null;
    }
    
    public abstract void onCancellation(final Throwable cause);
    
    @Override
    public final String toString() {
        // Renders as SimpleName@hash[job@hash], using WidgetUtil.identityHashHex on the node and
        // on its job.
        return this.getClass().getSimpleName() + '@' + WidgetUtil.identityHashHex(this) + "[job@" + WidgetUtil.identityHashHex(this.getJob()) + ']';
    }
}
