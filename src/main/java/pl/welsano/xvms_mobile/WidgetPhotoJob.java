/*
 * Runs a widget photo capture from a scheduled job only when the job's tapAt extra still matches
 * the value stored under photoJobAt.<jobId> in the "widgets" preferences. That marker is removed,
 * and so is tapAt.<jobId> when it holds the same tap. The request becomes a MANUAL Ticket, which a
 * PhotoJobRunnable runs on a shared two-thread pool. pendingJobs maps each job id to its
 * JobStopFlag. A restart for the same id stops the older flag, and onStopJob and onDestroy stop
 * and drop flags. removeIfCurrent finishes the job only for the flag still registered.
 */
package pl.welsano.xvms_mobile;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CaptureTrigger;
import unnamed.JobStopFlag;
import unnamed.PhotoJobRunnable;
import unnamed.Ticket;

/**
 * Runs queued widget photo requests away from the main thread.
 */
public final class WidgetPhotoJob extends JobService {

    /**
     * Static, so every instance of the service shares this pool, and nothing here shuts it down.
     */
    public static final ExecutorService photoExecutor = Executors.newFixedThreadPool(2);

    public final LinkedHashMap<Integer, JobStopFlag> pendingJobs = new LinkedHashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Finishes the job only while flag is still the flag registered for jobId. If a newer start
     * for the same id replaced it, a late-finishing older task must not remove or finish the newer
     * one.
     */
    public static void removeIfCurrent(
            WidgetPhotoJob service,
            int jobId,
            JobStopFlag flag,
            JobParameters parameters
    ) {
        if (service.pendingJobs.get(jobId) == flag) {
            service.pendingJobs.remove(jobId);
            service.jobFinished(parameters, false);
        }
    }

    @Override
    public final boolean onStartJob(JobParameters parameters) {
        final PersistableBundle extras = parameters.getExtras();
        final int jobId = parameters.getJobId();

        SharedPreferences prefs = getSharedPreferences("widgets", MODE_PRIVATE);
        long tapAt = extras.getLong("tapAt", -1L);

        // A missing or negative tapAt drops the job by returning false, and so does a stored
        // marker that differs. For example, the stored marker is 1000 but the extras carry 900
        // from an older tap.
        if (!(tapAt >= 0 && prefs.getLong("photoJobAt." + jobId, -1L) == tapAt)) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit().remove("photoJobAt." + jobId);

        // The tap record is removed only when it belongs to this same tap, so a newer first tap
        // stored in the meantime survives.
        if (prefs.getLong("tapAt." + jobId, -1L) == tapAt) {
            editor.remove("tapAt." + jobId);
        }

        editor.apply();

        String recorderId = extras.getString("recorder");
        if (recorderId == null) return false;

        int channelNo = extras.getInt("channel");

        String photoRevision = extras.getString("revision");
        if (photoRevision == null) return false;

        Ticket request = new Ticket(
                jobId,
                recorderId,
                channelNo,
                photoRevision,
                CaptureTrigger.MANUAL
        );

        final JobStopFlag flag = new JobStopFlag(parameters);
        JobStopFlag previous = pendingJobs.put(jobId, flag);

        // The older task still holds the replaced flag, so its later removeIfCurrent call finds a
        // different flag registered and does nothing.
        if (previous != null && previous.stopped != null) {
            previous.stopped.set(true);
        }

        PhotoJobRunnable task = new PhotoJobRunnable(
                flag,
                this,
                request,
                jobId,
                parameters,
                3
        );

        photoExecutor.execute(task);

        // True means the work continues after return, so jobFinished must be called later, which
        // removeIfCurrent does.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters parameters) {
        int jobId = parameters.getJobId();
        JobStopFlag flag = pendingJobs.remove(jobId);
        if (flag != null && flag.stopped != null) {
            flag.stopped.set(true);
        }
        // False asks the system not to reschedule the stopped job.
        return false;
    }

    @Override
    public final void onDestroy() {
        for (JobStopFlag flag : pendingJobs.values()) {
            flag.stopped.set(true);
        }
        pendingJobs.clear();
        super.onDestroy();
    }
}
