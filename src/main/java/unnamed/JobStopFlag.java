/*
 * Holds one atomic stop flag, false at creation, that threads can set and read without a lock.
 */
package unnamed;

import android.app.job.JobParameters;

import java.util.concurrent.atomic.AtomicBoolean;

public final class JobStopFlag {
    public final AtomicBoolean stopped = new AtomicBoolean(false);

    public JobStopFlag(JobParameters jobParameters) {
    }
}
