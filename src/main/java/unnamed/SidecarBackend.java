package unnamed;

import android.app.Activity;
import android.os.IBinder;

import java.util.LinkedHashMap;

/**
 * Sidecar layout backend: the tracker's callback and the activities registered by window token.
 */
public final class SidecarBackend {
    public TrackerCallback callback;
    public final LinkedHashMap activities = new LinkedHashMap();

    public final void setCallback(TrackerCallback callback) {
        this.callback = callback;
    }

    public final void register(IBinder windowToken, Activity activity) {
        this.activities.put(windowToken, activity);
    }

    public final void unregister(Activity activity) {
        this.activities.values().remove(activity);
    }
}
