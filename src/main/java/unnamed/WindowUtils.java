package unnamed;

import android.view.Window;
import android.view.WindowInsets;

/**
 * API 29+ window helpers: the system bars are painted black, so no contrast scrim is wanted.
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    public static void configureStatusBar(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void configureNavigationBar(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }
}
