/*
 * Wraps a coroutine continuation so that resuming it goes through a dispatcher. resumeWith does
 * one of three things: it hands this task to the dispatcher, queues it on the current thread's
 * event loop, or resumes the wrapped continuation in place. The state field holds the pending
 * result between resumeWith and takeState, and it is set to a marker value at construction and
 * after each take. countOrElement is read once from the continuation's context and is used to swap
 * thread context elements around each in-place resume.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DispatchedContinuation extends DispatchedTask implements CoroutineStackFrame, Continuation {
    public static final AtomicReferenceFieldUpdater reusableUpdater = AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "_reusableCancellableContinuation");
    private volatile Object _reusableCancellableContinuation;
    public final ContinuationImpl continuation;
    public final CoroutineDispatcher dispatcher;
    public Object state;
    public final Object countOrElement;

    public DispatchedContinuation(CoroutineDispatcher dispatcher, ContinuationImpl continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.state = WidgetHelper.undefinedToken;
        CoroutineContext context = continuation.context;
        context.getClass();
        // Computed once here so that every in-place resume in resumeWith installs the same thread
        // context elements.
        this.countOrElement = ContextUtils.threadContextElements(context);
    }

    @Override
    public final void cancelCompletedResult(Object state, CancellationException cause) {
        if (state instanceof CompletedWithCancellation) {
            throw null;
        }
    }

    @Override
    public final Object takeState() {
        Object state = this.state;
        // Resetting to the marker means a second take before the next resume returns the marker,
        // not the old result again.
        this.state = WidgetHelper.undefinedToken;
        return state;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext context = this.continuation.context;
        context.getClass();
        return context;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        ContinuationImpl cont = this.continuation;
        if (cont != null) {
            return cont;
        }
        return null;
    }

    @Override
    public final Continuation getDelegate() {
        return this;
    }

    @Override
    public final void resumeWith(Object result) {
        ContinuationImpl cont = this.continuation;
        CoroutineContext context = cont.context;
        context.getClass();
        // A failed result is wrapped as CompletedExceptionally for the queued and dispatched
        // paths, while the in-place path below passes the raw result on.
        Throwable exception = Failure.exceptionOrNull(result);
        Object newState = result;
        if (exception != null) {
            newState = new CompletedExceptionally(exception, false);
        }
        CoroutineDispatcher dispatcher = this.dispatcher;
        // state and resumeMode are set before dispatch because the dispatcher may run this task
        // immediately.
        if (dispatcher.isDispatchNeeded()) {
            this.state = newState;
            this.resumeMode = 0;
            dispatcher.dispatch(context, this);
            return;
        }
        ThreadProvider eventLoop = ThreadLocalHolder.getCurrent();
        // When the loop's use count is at least 2^32, the resume is appended to the loop's
        // unconfined queue instead of running here, and the queue is created on first use.
        if (eventLoop.useCount >= 4294967296L) {
            this.state = newState;
            this.resumeMode = 0;
            TaskQueue queue = eventLoop.unconfinedQueue;
            if (queue == null) {
                queue = new TaskQueue();
                eventLoop.unconfinedQueue = queue;
            }
            queue.addLast(this);
            return;
        }
        // The use count is raised before the in-place resume and lowered on every exit, including
        // when handleFatalException rethrows.
        eventLoop.incrementUseCount(true);
        try {
            CoroutineContext resumeContext = cont.context;
            resumeContext.getClass();
            Object oldValue = ContextUtils.updateThreadContext(resumeContext, this.countOrElement);
            try {
                cont.resumeWith(result);
            } finally {
                // Restored in finally so the thread's context elements are put back even if the
                // resume throws.
                ContextUtils.restoreThreadContext(resumeContext, oldValue);
            }
            // Drains events queued by nested resumes until the loop reports none left.
            while (eventLoop.processUnconfinedEvent()) {
            }
        } catch (Throwable th) {
            try {
                // Anything thrown by the resume or the drain goes here; if this handler throws
                // too, the use count is lowered before rethrowing.
                handleFatalException(th, null);
            } catch (Throwable fatal) {
                eventLoop.decrementUseCount();
                throw fatal;
            }
        }
        eventLoop.decrementUseCount();
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + WidgetUtil.describeSafely(this.continuation) + ']';
    }
}
