/*
 * Forwards a lifecycle event to the activity's tracker, and does nothing unless the activity is a
 * LifecycleHost whose tracker is non-null.
 */
package unnamed;

import android.app.Activity;

public abstract class LifecycleDispatcher {

    public static void dispatchLifecycle(Activity activity, LifecycleEvent event) {
        if (activity instanceof LifecycleHost) {
            LifecycleTracker registry = ((LifecycleHost) activity).getTracker();
            if (registry != null) {
                registry.handleEvent(event);
            }
        }
    }
}
