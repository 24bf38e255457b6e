/*
 * Keeps a job's lifecycle in one volatile state field, and every transition goes through
 * compare-and-set on statusUpdater. The job counts as incomplete while state is a StateHandle.
 * cancelWith and completeState each move it to a final value at most once, and the caller whose
 * CAS wins does all the follow-up work. For cancellation that means notifying the attached nodes,
 * offering non-cancellation failures to the parent or handleError, and then running
 * afterCompletion. parentHandle links the job to a parent job through a JobCancelHandler.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A job: active until it completes or is cancelled. Its state is a StateHandle while incomplete,
 * then the final value or a CompletedExceptionally.
 */
public class JobSupport extends AbstractContextElement {
    public static final ContextKey KEY = new ContextKey() {
    };
    /**
     * These updaters find the fields by their names "state" and "parentHandle", so renaming either
     * field makes class initialisation fail.
     */
    public static final AtomicReferenceFieldUpdater statusUpdater = AtomicReferenceFieldUpdater.newUpdater(JobSupport.class, Object.class, "state");
    public static final AtomicReferenceFieldUpdater PARENT_HANDLE = AtomicReferenceFieldUpdater.newUpdater(JobSupport.class, Object.class, "parentHandle");
    private volatile Object state;
    private volatile Object parentHandle;

    public JobSupport(boolean active) {
        super(KEY);
        // An active job starts in the shared FileIo.sentinel state; an inactive one gets its own
        // Sentinel(false).
        this.state = active ? FileIo.sentinel : new Sentinel(false);
    }

    public final Object getState() {
        return this.state;
    }

    public boolean isActive() {
        Object current = this.state;
        // Any final value, normal or exceptional, is not a StateHandle, so a completed job always
        // reports false.
        return (current instanceof StateHandle) && ((StateHandle) current).isActive();
    }

    public final void attachParent(JobSupport parent) {
        if (parent == null) {
            // A null parent still sets parentHandle, to NonDisposableHandle.instance, so the field
            // is never left null after this call.
            this.parentHandle = NonDisposableHandle.instance;
            return;
        }
        // The handle is built for this job and then has its job field pointed at parent.
        JobCancelHandler handle = new JobCancelHandler(this);
        ((JobBackedNode) handle).job = parent;
        this.parentHandle = handle;
    }

    public boolean handlesException() {
        return true;
    }

    public boolean handleError(Throwable exception) {
        return false;
    }

    public String cancellationMessage() {
        return "Job was cancelled";
    }

    public final CancellationException getCancellationException() {
        Object current = this.state;
        if (current instanceof StateHandle) {
            // Only a final state can be turned into a cancellation exception, so asking an
            // incomplete job throws.
            throw new IllegalStateException("Job is still new or active: " + this);
        }
        Throwable cause = current instanceof CompletedExceptionally ? ((CompletedExceptionally) current).exception : null;
        // An existing CancellationException is returned itself. Any other failure is wrapped with
        // cancellationMessage as its cause, and a normal completion gives a cause-less exception
        // saying it completed normally.
        if (cause instanceof CancellationException) {
            return (CancellationException) cause;
        }
        return new JobCancelledException(cause == null ? "Job has completed normally" : cancellationMessage(), cause, this);
    }

    public void cancel(CancellationException cause) {
        // A null cause is replaced by a fresh JobCancelledException that carries
        // cancellationMessage and this job.
        cancelInternal(cause != null ? cause : new JobCancelledException(cancellationMessage(), null, this));
    }

    public void cancelInternal(CancellationException cause) {
        cancelWith(cause);
    }

    /**
     * cause is a Throwable or the cancelling parent job. Only an incomplete job is cancelled; its
     * nodes are told, and a failure its parent does not take goes to handleError.
     */
    public final boolean cancelWith(Object cause) {
        // A non-Throwable cause must be a JobSupport. Its getCancellationException throws
        // IllegalStateException if that parent is still incomplete.
        Throwable exception = cause instanceof Throwable ? (Throwable) cause : ((JobSupport) cause).getCancellationException();
        Object current;
        // One CompletedExceptionally object is built before the loop, so the value swapped in and
        // the one passed to afterCompletion are the same.
        CompletedExceptionally failed = new CompletedExceptionally(exception, false);
        // Retries when another thread changed state between the read and the CAS. Once state is
        // final it returns false, so only one caller ever proceeds past the loop.
        do {
            current = this.state;
            if (!(current instanceof StateHandle)) {
                return false;
            }
        } while (!statusUpdater.compareAndSet(this, current, failed));
        // A state that is itself a single node is notified directly; otherwise the list from
        // getParentHandle is walked, if there is one.
        if (current instanceof JobBackedNode) {
            ((JobBackedNode) current).onCancellation(exception);
        } else {
            DefaultState list = ((StateHandle) current).getParentHandle();
            if (list != null) {
                Object node = list.getNext();
                // The list is circular and ends back at its head. A RemovedItem is replaced by its
                // entry and examined again rather than notified.
                while (node != list) {
                    if (node instanceof RemovedItem) {
                        node = ((RemovedItem) node).entry;
                        continue;
                    }
                    if (node instanceof JobBackedNode) {
                        ((JobBackedNode) node).onCancellation(exception);
                    }
                    node = ((BaseState) node).getNext();
                }
            }
        }
        Object parent = this.parentHandle;
        // A CancellationException never reaches handleError, and neither does a failure that the
        // parent's handlesCancellation accepts; handleError's result is not used here.
        if (!(exception instanceof CancellationException) && !(parent instanceof ChildCancellable && ((ChildCancellable) parent).handlesCancellation(exception))) {
            handleError(exception);
        }
        // The hook sees the same failed object that was stored in state, and it runs only after
        // every node has been told.
        afterCompletion(failed);
        return true;
    }

    /**
     * Moves an incomplete job to its final state; false when it had already completed.
     */
    public final boolean completeState(Object finalState) {
        Object current;
        do {
            current = this.state;
            // Uses the same CAS loop as cancelWith, but notifies no nodes and does not call
            // afterCompletion.
            if (!(current instanceof StateHandle)) {
                return false;
            }
        } while (!statusUpdater.compareAndSet(this, current, finalState));
        return true;
    }

    public void afterCompletion(Object state) {
    }
}
