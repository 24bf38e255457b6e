package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;

/**
 * Dispatches to a Handler's thread. With invokeImmediately, a resume already on that thread runs
 * in place. A rejected post cancels the context's job and runs the block on the IO dispatcher.
 */
public final class HandlerDispatcher extends CoroutineDispatcher {
    public final Handler handler;
    public final boolean invokeImmediately;

    public HandlerDispatcher(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
    }

    @Override
    public final boolean isDispatchNeeded() {
        return !this.invokeImmediately || Looper.myLooper() != this.handler.getLooper();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        if (this.handler.post(block)) {
            return;
        }
        JobSupport job = (JobSupport) context.get(JobSupport.KEY);
        if (job != null) {
            job.cancel(new CancellationException("The task was rejected, the handler underlying the dispatcher '" + this + "' was closed"));
        }
        Defaults.DEFAULT_PROVIDER.dispatch(context, block);
    }
}
