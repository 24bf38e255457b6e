/*
 * resumeWith runs the body once per resume. A returned SUSPENDED marker means no outcome is ready,
 * so nothing is passed on. A value, or a thrown exception wrapped as a Failure, goes straight to
 * completion.
 */
package unnamed;

/**
 * A suspend body: invokeSuspend runs it and its outcome resumes completion, unless it suspended.
 */
public abstract class ContinuationImpl implements Continuation, CoroutineStackFrame {
    public static final Decision SUSPENDED = new Decision("COROUTINE_SUSPENDED", 3);
    public final Continuation completion;
    public final CoroutineContext context;
    public Continuation intercepted;

    public ContinuationImpl(Continuation completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    protected abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            // Compared by identity, so only this exact marker object counts as suspension.
            if (outcome == SUSPENDED) {
                return;
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, is captured here rather than thrown back to whoever
            // resumed.
            outcome = new Failure(e);
        }
        this.completion.resumeWith(outcome);
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        Continuation completion = this.completion;
        // Only a completion that is itself a stack frame links the chain; otherwise this is the
        // outermost frame.
        return completion instanceof CoroutineStackFrame ? (CoroutineStackFrame) completion : null;
    }
}
