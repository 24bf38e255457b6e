package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancelHandler extends CancelHandlerBase implements ChildCancellable {
    public final JobImpl job;

    public JobCancelHandler(JobImpl job) {
        this.job = job;
    }

    @Override
    public final boolean handlesCancellation(Throwable cause) {
        JobImpl parent = getJob();
        // A CancellationException is always handled. Other causes count only if the parent accepts
        // the cancellation and handles exceptions.
        return (cause instanceof CancellationException) || (parent.cancelWith(cause) && parent.handlesException());
    }

    @Override
    public final Object invoke(Object obj) {
        onCancelled((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override
    public final void onCancelled(Throwable cause) {
        // Cancels the held job, passing the parent job itself as the cause.
        this.job.cancelWith(getJob());
    }
}
