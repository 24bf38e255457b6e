package unnamed;

import android.content.Context;

/**
 * The application context kept by {@link WakeSupport} for the screen-on refresh.
 */
public final class AppContextHolder {
    public static volatile Context context;

    private AppContextHolder() {
    }
}
