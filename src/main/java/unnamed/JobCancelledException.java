package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Cancellation of a job. toString leaves the job's state out, since that state holds this exception.
 */
public final class JobCancelledException extends CancellationException {
    public final JobSupport job;

    public JobCancelledException(String message, Throwable cause, JobSupport job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
