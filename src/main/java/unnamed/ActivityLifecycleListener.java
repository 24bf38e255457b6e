/*
 * Process-level activity callbacks that keep the shared ProcessLifecycle counters in step. Each
 * pre-created activity gets its own PostLifecycleListener. Pauses count resumed activities down
 * and schedule the owner's pauseRunnable 700 ms after the last one. Stops count started activities
 * down and dispatch ON_STOP to the registry.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public final class ActivityLifecycleListener extends ActivityCallbacks {
    final ProcessLifecycle owner;

    public ActivityLifecycleListener(ProcessLifecycle processLifecycle) {
        this.owner = processLifecycle;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getClass serves as a null check: a null activity throws NullPointerException.
        activity.getClass();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android Q the report fragment must already be attached under this tag;
            // getClass throws if it is absent, and the cast fails if it has another type.
            Fragment reportFragment = activity.getFragmentManager()
                    .findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            reportFragment.getClass();
            ((LifecycleReportFragment) reportFragment).initializationListener = this.owner.initializationListener;
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        activity.getClass();
        LifecycleCallbacksRegistrar.register(activity, new PostLifecycleListener(this.owner));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getClass();
        ProcessLifecycle processLifecycle = this.owner;
        int resumedCount = processLifecycle.resumedCount - 1;
        processLifecycle.resumedCount = resumedCount;
        if (resumedCount == 0) {
            Handler handler = processLifecycle.handler;
            handler.getClass();
            handler.postDelayed(processLifecycle.pauseRunnable, 700L);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activity.getClass();
        ProcessLifecycle processLifecycle = this.owner;
        int startedCount = processLifecycle.startedCount - 1;
        processLifecycle.startedCount = startedCount;
        // ON_STOP is sent only once firstResume is set, and pauseDispatched then lets the next
        // first start send ON_START.
        if (startedCount == 0 && processLifecycle.firstResume) {
            processLifecycle.registry.handleEvent(LifecycleEvent.ON_STOP);
            processLifecycle.pauseDispatched = true;
        }
    }
}
