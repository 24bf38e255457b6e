/*
 * Static registry of activities keyed by camera id, each held through a WeakReference so the map
 * does not keep the activity alive; findActivity looks one up.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import pl.welsano.xvms_mobile.QuadActivity;

public abstract class ActivityRegistry {

    public static final LinkedHashMap activities;

    public static final LinkedHashMap pendingActivities;

    static {
        activities = new LinkedHashMap();
        pendingActivities = new LinkedHashMap();
    }

    public static QuadActivity findActivity(String cameraId) {
        QuadActivity quadActivity = null;
        // A null camera id returns null and touches nothing.
        if (cameraId != null) {
            WeakReference weakReference = (WeakReference) activities.get(cameraId);
            if (weakReference != null) {
                quadActivity = (QuadActivity) weakReference.get();
            }
            // A missing or cleared reference drops the key, so stale ids are pruned lazily on
            // lookup.
            if (quadActivity == null) {
                activities.remove(cameraId);
            }
        }
        return quadActivity;
    }
}
