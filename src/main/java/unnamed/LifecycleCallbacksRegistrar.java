/*
 * Registers lifecycle callbacks on one activity, not on the whole application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public final class LifecycleCallbacksRegistrar {
    public static void register(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }
}
