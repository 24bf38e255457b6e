/*
 * Runs on a dispatcher thread. run takes the state, finds the real continuation behind the
 * delegate, and resumes it with either the job's cancellation, a Failure or the plain state. Any
 * exception thrown along the way goes to handleFatalException, which reports it to the coroutine
 * exception handling of the delegate's context.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A resume handed to a dispatcher: run resumes the delegate's continuation with the taken state.
 * resumeMode 1 and 2 are cancellable: an inactive job resumes it with its cancellation instead.
 */
public abstract class DispatchedTask implements Runnable {
    public int resumeMode;

    public DispatchedTask(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    public abstract Object takeState();

    public abstract Continuation getDelegate();

    public void cancelCompletedResult(Object state, CancellationException cause) {
    }

    @Override
    public final void run() {
        try {
            Object state = takeState();
            Continuation delegate = getDelegate();
            // A DispatchedContinuation is unwrapped so that the inner continuation is resumed
            // directly instead of being dispatched again.
            Continuation continuation = delegate instanceof DispatchedContinuation ? ((DispatchedContinuation) delegate).continuation : delegate;
            // Other modes never look up the job, so they resume normally even after cancellation.
            JobSupport job = this.resumeMode == 1 || this.resumeMode == 2 ? (JobSupport) continuation.getContext().get(JobSupport.KEY) : null;
            if (job != null && !job.isActive()) {
                CancellationException cause = job.getCancellationException();
                // The taken state is handed to cancelCompletedResult, a no-op by default, and is
                // then replaced by the cancellation.
                cancelCompletedResult(state, cause);
                continuation.resumeWith(new Failure(cause));
            } else if (state instanceof CompletedExceptionally) {
                // A stored CompletedExceptionally is unwrapped into a Failure, so the continuation
                // sees the original exception.
                continuation.resumeWith(new Failure(((CompletedExceptionally) state).exception));
            } else {
                continuation.resumeWith(state);
            }
        } catch (Throwable e) {
            // Exceptions from takeState, from the lookups or from resumeWith itself all end up
            // here.
            handleFatalException(e, null);
        }
    }

    public final void handleFatalException(Throwable exception, Throwable finallyException) {
        if (exception == null && finallyException == null) {
            return;
        }
        // When both are present, the first exception is kept as the cause and finallyException is
        // attached to it as suppressed. When only finallyException is present, it becomes the
        // cause on its own.
        if (exception != null && finallyException != null) {
            PlayerUtils.addSuppressedSafely(exception, finallyException);
        }
        Throwable cause = exception != null ? exception : finallyException;
        PlayerUtils.handleCoroutineException(getDelegate().getContext(), new IllegalStateException("Fatal exception in coroutines machinery for " + this, cause));
    }
}
