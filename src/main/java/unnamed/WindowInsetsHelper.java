/*
 * Switches the light appearance of the status and navigation bars for one window through two paths
 * at once: the legacy decor-view system UI flags and the WindowInsetsController, through
 * SystemBarsAppearance. Each setter ORs its flag in to turn light on or masks it out to turn it
 * off, so the other visibility flags stay as they were. The controller is read once in the
 * constructor, and the window is kept for later decor-view access.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsHelper extends IvmsBackupUtils {

    public final WindowInsetsController insetsController;
    public final Window window;

    public WindowInsetsHelper(Window window) {
        super();
        // Fetched once here and reused by both setters.
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    @Override
    public final void setLightNavigationBars(boolean light) {
        WindowInsetsController windowInsetsController = this.insetsController;
        Window window = this.window;
        // Each branch updates the legacy flag first, then the controller, and leaves the status
        // bar alone.
        if (light) {
            if (window != null) {
                View decorView = window.getDecorView();
                // Clearing below removes only this flag and leaves the other flags intact.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            SystemBarsAppearance.setLightNavigationBars(windowInsetsController);
            return;
        }
        if (window != null) {
            View decorView = window.getDecorView();
            // Masks out only the light-navigation bit; for example, flags holding both fullscreen
            // and light-navigation keep fullscreen.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // The controller appearance is cleared as well, so both paths end up in the same state.
        SystemBarsAppearance.clearLightNavigationBars(windowInsetsController);
    }

    @Override
    public final void setLightStatusBars(boolean light) {
        WindowInsetsController windowInsetsController = this.insetsController;
        Window window = this.window;
        if (light) {
            if (window != null) {
                View decorView = window.getDecorView();
                // Clearing below removes only this flag.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // After the legacy flag, the same light state is applied through the controller.
            SystemBarsAppearance.setLightStatusBars(windowInsetsController);
            return;
        }
        if (window != null) {
            View decorView = window.getDecorView();
            // Masks out only the light-status bit, leaving every other flag set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        SystemBarsAppearance.clearLightStatusBars(windowInsetsController);
    }
}
