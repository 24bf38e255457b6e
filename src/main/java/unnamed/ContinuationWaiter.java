/*
 * Tracks one suspended call whose state starts at Reserved.value and can be cancelled. cancel
 * moves the state by compare-and-set to a CompletedExceptionally and then resumes the delegate
 * with a Failure. The two public field updaters give other code atomic access to state and
 * decisionAndIndex. detach disposes the parent handle, if one is set, and leaves
 * NonDisposableHandle.instance in its place.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Cancellable wait of one suspended call. resumeMode 1 is cancellable, 2 reusable.
 */
public final class ContinuationWaiter {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(ContinuationWaiter.class, Object.class, "state");
    public static final AtomicIntegerFieldUpdater countUpdater = AtomicIntegerFieldUpdater.newUpdater(ContinuationWaiter.class, "decisionAndIndex");
    /**
     * Reserved.value marks a waiter that is still active, and cancel succeeds only while the state
     * holds exactly this object.
     */
    private volatile Object state = Reserved.value;
    private volatile int decisionAndIndex = 0x1FFFFFFF;
    private volatile Object parentHandle;
    public final Continuation delegate;
    public final int resumeMode;

    public ContinuationWaiter(Continuation delegate, int resumeMode) {
        this.delegate = delegate;
        this.resumeMode = resumeMode;
    }

    public final boolean isReusable() {
        // Both conditions must hold, so mode 2 with a delegate of any other type gives false.
        return this.resumeMode == 2 && this.delegate instanceof DispatchedContinuation;
    }

    /**
     * Only an active waiter is cancelled; its delegate is then resumed with the cause.
     */
    public final boolean cancel(Throwable cause) {
        Object current;
        // Re-reads and retries when another thread changes state between the read and the
        // compare-and-set. Once the state is no longer Reserved.value, cancel returns false and
        // resumes nothing.
        do {
            current = this.state;
            if (current != Reserved.value) {
                return false;
            }
        } while (!stateUpdater.compareAndSet(this, current, new CompletedExceptionally(cause, false)));
        // Only the thread whose compare-and-set succeeded reaches this line, so a single cancel
        // call resumes the delegate.
        this.delegate.resumeWith(new Failure(cause));
        return true;
    }

    public final void detach() {
        Object handle = this.parentHandle;
        if (handle == null) {
            return;
        }
        ((Disposable) handle).dispose();
        // A second detach finds NonDisposableHandle.instance here, so the earlier handle is not
        // disposed again.
        this.parentHandle = NonDisposableHandle.instance;
    }
}
