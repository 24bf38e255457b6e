/*
 * Runs each widget save as a SnapshotJob on a single-thread executor. The latest SaveTask is kept
 * in a volatile field, so a new start, onStopJob or onDestroy can set its stopFlag. With one
 * thread, a new save queues behind the previous one, whose flag has already been set.
 */
package pl.welsano.xvms_mobile;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SaveTask;
import unnamed.SnapshotJob;

/** Saves the current widget photo in a background job. */
public final class WidgetSaveJob extends JobService {

    public final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile SaveTask currentTask;

    @Override
    public final boolean onStartJob(JobParameters params) {
        SaveTask task = new SaveTask();
        SaveTask old = currentTask;
        if (old != null) {
            old.stopFlag.set(true);
        }

        currentTask = task;
        saveExecutor.execute(new SnapshotJob(task, params, this, 1));
        // True tells the system the work continues asynchronously after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        SaveTask task = currentTask;
        if (task != null) {
            task.stopFlag.set(true);
        }

        currentTask = null;
        // False asks the system not to reschedule the stopped save.
        return false;
    }

    @Override
    public final void onDestroy() {
        SaveTask task = currentTask;
        if (task != null) {
            task.stopFlag.set(true);
        }
        // shutdown lets already queued tasks run but accepts no new ones.
        saveExecutor.shutdown();
        super.onDestroy();
    }
}
