/*
 * Per-activity post callbacks that count started activities up. When the count returns to 1 after
 * ON_STOP was dispatched, ON_START is sent to the registry and the flag is cleared. Post-resume
 * callbacks are forwarded to the owner's onActivityResumed.
 */
package unnamed;

import android.app.Activity;

public final class PostLifecycleListener extends ActivityCallbacks {
    final ProcessLifecycle owner;

    public PostLifecycleListener(ProcessLifecycle processLifecycle) {
        this.owner = processLifecycle;
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        activity.getClass();
        ProcessLifecycle processLifecycle = this.owner;
        int startedCount = processLifecycle.startedCount + 1;
        processLifecycle.startedCount = startedCount;
        if (startedCount == 1 && processLifecycle.pauseDispatched) {
            processLifecycle.registry.handleEvent(LifecycleEvent.ON_START);
            processLifecycle.pauseDispatched = false;
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        activity.getClass();
        this.owner.onActivityResumed();
    }
}
