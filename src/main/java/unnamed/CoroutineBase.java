/*
 * Makes a job act as the continuation of its own body. The constructor links the job to the job
 * found in the parent context and builds its own context from the parent plus itself. resumeWith
 * turns the body's result into a final state, wrapping a Failure's exception in a
 * CompletedExceptionally. Then onComplete or handleException runs, and complete follows; by
 * default complete only calls afterCompletion.
 */
package unnamed;

/**
 * A coroutine: a job that is also the continuation its body completes.
 */
public abstract class CoroutineBase extends JobSupport implements Continuation {
    public final CoroutineContext context;

    public CoroutineBase(CoroutineContext parentContext, boolean active) {
        super(active);
        attachParent((JobSupport) parentContext.get(JobSupport.KEY));
        this.context = parentContext.plus(this);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable exception = Failure.exceptionOrNull(result);
        Object state = exception == null ? result : new CompletedExceptionally(exception, false);
        // When completeState rejects the state, neither hook nor complete runs, so a second resume
        // does nothing further.
        if (!completeState(state)) {
            return;
        }
        if (exception == null) {
            onComplete(result);
        } else {
            handleException(exception, false);
        }
        complete(state);
    }

    public void onComplete(Object value) {
    }

    public void handleException(Throwable cause, boolean handled) {
    }

    public void complete(Object state) {
        afterCompletion(state);
    }
}
