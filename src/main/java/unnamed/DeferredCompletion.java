/*
 * Coroutine body whose completion resumes the wrapped ContinuationImpl, turning a
 * CompletedExceptionally result into a Failure first. afterCompletion resumes through the
 * intercepted continuation, while complete calls resumeWith on deferred directly.
 */
package unnamed;

public class DeferredCompletion extends CoroutineBase implements CoroutineStackFrame {
    public final ContinuationImpl deferred;

    /**
     * Exposes deferred as the caller frame for stack walking; the result is null when no
     * continuation was given.
     */
    @Override
    public final CoroutineStackFrame getCallerFrame() {
        ContinuationImpl deferred = this.deferred;
        if (deferred != null) {
            return deferred;
        }
        return null;
    }

    @Override
    public final void afterCompletion(Object result) {
        Continuation intercepted = WidgetHelper.intercepted(this.deferred);
        // A failure is rewrapped as Failure; getClass throws if the exception is null.
        if (result instanceof CompletedExceptionally) {
            Throwable error = ((CompletedExceptionally) result).exception;
            error.getClass();
            result = new Failure(error);
        }
        WidgetHelper.resumeCoroutine(intercepted, result);
    }

    /**
     * Same rewrap as afterCompletion, but the result is handed to deferred without going through
     * intercepted.
     */
    @Override
    public final void complete(Object result) {
        if (result instanceof CompletedExceptionally) {
            Throwable error = ((CompletedExceptionally) result).exception;
            error.getClass();
            result = new Failure(error);
        }
        this.deferred.resumeWith(result);
    }

    public DeferredCompletion(CoroutineContext context, ContinuationImpl deferred) {
        super(context, true);
        this.deferred = deferred;
    }
}
