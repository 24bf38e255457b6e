/*
 * A single receiver that listens for screen-on and user-present broadcasts while some widget has
 * photos. On each broadcast it stores the application context in AppContextHolder and runs a
 * BatchLoadTask. refresh registers it once on the application context, and unregisters it from
 * that same context when no widget has photos. schedule and isWakeAvailable both go through
 * refresh.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Refreshes widget photos when the screen turns on. Registered at run time on the application
 * context while some widget has photo and photoWake on.
 */
public final class WakeSupport extends BroadcastReceiver {
    public static final WakeSupport INSTANCE = new WakeSupport();
    /**
     * Null while unregistered; otherwise it holds the exact context used to register, which
     * unregistering must use.
     */
    private Context registeredOn;

    private WakeSupport() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppContextHolder.context = context.getApplicationContext();
        new BatchLoadTask().run();
    }

    public final synchronized void refresh(Context context) {
        Context app = context.getApplicationContext();
        if (WidgetPhotos.getWidgetIdsWithPhotos(app).length != 0) {
            AppContextHolder.context = app;
            if (registeredOn == null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                app.registerReceiver(this, filter);
                registeredOn = app;
            }
        } else if (registeredOn != null) {
            registeredOn.unregisterReceiver(this);
            registeredOn = null;
        }
    }

    public final void schedule(Context context) {
        refresh(context);
    }

    /**
     * Re-checks the widgets first, so the answer reflects the widgets as they are now.
     */
    public final synchronized boolean isWakeAvailable(Context context) {
        refresh(context);
        return registeredOn != null;
    }
}
