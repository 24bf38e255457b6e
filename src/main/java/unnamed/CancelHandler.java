/*
 * Cancels a waiting continuation, passing along its job's cancellation exception, when that job is
 * cancelled. A reusable continuation is first handled through compare-and-set on the reusable
 * state of its dispatched continuation. A claimed slot takes the cause in place of a direct
 * cancel, and any other state is cleared before the normal cancel.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CancelHandler extends CancelHandlerBase {
    public final ContinuationWaiter job;

    /**
     * Lets the handler be called as a transformer. The argument must be a Throwable, and the
     * result is always Unit.
     */
    @Override
    public final Object transform(Object cause) {
        onCancellation((Throwable) cause);
        return kotlin.Unit.INSTANCE;
    }

    public CancelHandler(ContinuationWaiter job) {
        this.job = job;
    }

    @Override
    public final void onCancellation(Throwable cause) {
        CancellationException cancellation = getJob().getCancellationException();
        ContinuationWaiter continuation = this.job;
        if (continuation.isReusable()) {
            Continuation delegate = continuation.delegate;
            delegate.getClass();
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) delegate;
            AtomicReferenceFieldUpdater updater = DispatchedContinuation.reusableUpdater;
            // Hand the cancellation to a claimed reusable slot, or release the slot and cancel normally.
            reuse:
            while (true) {
                Object state = updater.get(dispatchedContinuation);
                Decision token = WidgetHelper.reusableClaimedToken;
                // The slot is claimed, so the cancellation is stored in place of the token and the
                // method returns without cancelling. The compare-and-set is retried while the
                // state still reads as the token; otherwise the outer loop starts again.
                if (WidgetHelper.objectsEqual(state, token)) {
                    do {
                        if (updater.compareAndSet(dispatchedContinuation, token, cancellation)) {
                            return;
                        }
                    } while (updater.get(dispatchedContinuation) == token);
                } else if (!(state instanceof Throwable)) {
                    do {
                        if (updater.compareAndSet(dispatchedContinuation, state, null)) {
                            break reuse;
                        }
                    } while (updater.get(dispatchedContinuation) == state);
                } else {
                    // A Throwable is already stored, so the cancellation was recorded earlier and
                    // nothing more is done.
                    return;
                }
            }
        }
        continuation.cancel(cancellation);
        // Reusable continuations stay attached after the cancel; only the others are detached.
        if (!continuation.isReusable()) {
            continuation.detach();
        }
    }
}
