/*
 * Links a coroutine job to a value buffer: finishing the job closes the buffer, failure or
 * cancellation closes or cancels it with the cause, and values resumed into the job are offered
 * straight to the buffer. registerHandler installs a one-shot close handler on the buffer through
 * a lock-free atomic field, and runs it at once if the buffer closed before any handler was set.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CancellableJobHandler extends CoroutineBase implements ValueProducerScope, ValueChannel {
    public final ValueBuffer buffer;

    public CancellableJobHandler(CoroutineContext jobContext, ValueBuffer buffer) {
        super(jobContext, true);
        this.buffer = buffer;
    }

    @Override
    public final void handleException(Throwable cause, boolean handled) {
        // If the buffer takes the cause, or the caller already handled it, the method stops;
        // otherwise the exception goes to the context-wide coroutine handler.
        if (this.buffer.closeOrCancel(cause, false) || handled) {
            return;
        }
        PlayerUtils.handleCoroutineException(this.context, cause);
    }

    @Override
    public final void onComplete(Object value) {
        this.buffer.closeOrCancel(null, false);
    }

    public final void registerHandler(CauseHandler handler) {
        ValueBuffer buffer = this.buffer;
        buffer.getClass();
        AtomicReferenceFieldUpdater updater = ValueBuffer.CLOSE_HANDLER;
        // The handler is placed only into an empty slot; the loop retries only while the slot
        // still reads null, so losing a race falls through to inspect the winner.
        do {
            if (updater.compareAndSet(buffer, null, handler)) {
                return;
            }
        } while (updater.get(buffer) == null);
        Object current;
        while (true) {
            current = updater.get(buffer);
            Decision closed = ChannelMarkers.HANDLER_CLOSED;
            // HANDLER_CLOSED means the buffer closed with no handler set; swapping it to
            // HANDLER_INVOKED lets exactly one caller run its handler with the close cause.
            if (current != closed) {
                break;
            }
            Decision invoked = ChannelMarkers.HANDLER_INVOKED;
            do {
                if (updater.compareAndSet(buffer, closed, invoked)) {
                    handler.handle(buffer.closeCause());
                    return;
                }
            } while (updater.get(buffer) == closed);
        }
        // Any other value means a handler is already installed or has already run, so the new
        // handler is only reported and never stored.
        if (current == ChannelMarkers.HANDLER_INVOKED) {
            Logger.report("Another handler was already registered and successfully invoked");
        } else {
            Logger.reportValue("Another handler is already registered: ", current);
        }
    }

    @Override
    public final Object tryResume(Object value) {
        return this.buffer.offer(value);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object jobState = this.getState();
        // A job that already failed, or is in the middle of cancelling, ignores a repeated cancel.
        if ((jobState instanceof CompletedExceptionally) || ((jobState instanceof FinishingState) && ((FinishingState) jobState).isCancelling())) {
            return;
        }
        if (cancellationException == null) {
            cancellationException = new JobCancelledException(cancellationMessage(), null, this);
        }
        this.cancelInternal(cancellationException);
    }

    @Override
    public final void cancelInternal(CancellationException cancellationException) {
        // The buffer is cancelled with true, unlike the close paths above, and the job is then
        // cancelled with the same exception.
        this.buffer.closeOrCancel(cancellationException, true);
        cancelWith(cancellationException);
    }
}
