/*
 * Links a job to cancellation: a cause that is not a CancellationException is passed to the job
 * from getJob, and onCancellation cancels the stored job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancelHandler extends CancelHandlerBase implements ChildCancellable {
    public final JobSupport job;

    public JobCancelHandler(JobSupport job) {
        this.job = job;
    }

    @Override
    public final boolean handlesCancellation(Throwable cause) {
        JobSupport parent = getJob();
        // True at once for a CancellationException; otherwise true only if that job accepts the
        // cause and handles exceptions.
        return (cause instanceof CancellationException) || (parent.cancelWith(cause) && parent.handlesException());
    }

    @Override
    public final Object transform(Object cause) {
        onCancellation((Throwable) cause);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final void onCancellation(Throwable cause) {
        this.job.cancelWith(getJob());
    }
}
