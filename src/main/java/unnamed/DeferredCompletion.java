package unnamed;

public class DeferredCompletion extends CoroutineBase implements StackFrame {
    public final SuspendedContinuation deferred;

    @Override // unnamed.StackFrame
    public final StackFrame getDelegate() {
        SuspendedContinuation deferred = this.deferred;
        if (deferred != null) {
            return deferred;
        }
        return null;
    }

    @Override // unnamed.CoroutineBase
    public final void afterCompletion(Object result) {
        // This path resumes through the intercepted continuation, so dispatch follows its context.
        InterceptedContinuation intercepted = WidgetHelper.intercepted(this.deferred);
        // A failure is rewrapped as ResultFailure; getClass throws if the exception is null.
        if (result instanceof FailureResult) {
            Throwable error = ((FailureResult) result).exception;
            error.getClass();
            result = new ResultFailure(error);
        }
        WidgetHelper.resumeCoroutine(intercepted, result);
    }

    @Override // unnamed.CoroutineBase
    public final void complete(Object result) {
        if (result instanceof FailureResult) {
            Throwable error = ((FailureResult) result).exception;
            error.getClass();
            result = new ResultFailure(error);
        }
        // Unlike afterCompletion, this resumes the deferred directly, without interception.
        this.deferred.resumeValue(result);
    }

    public DeferredCompletion(ExecutionContext context, SuspendedContinuation deferred) {
        super(context, true);
        this.deferred = deferred;
    }
}
