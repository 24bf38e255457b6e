/*
 * Switches the window's status and navigation bars between light and dark icon styles by toggling
 * one system UI visibility bit on the decor view; enabling also adjusts window flags so that the
 * bar background is drawn.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowBarController extends IvmsBackupUtils {
    /**
     * Every call reads the decor view's current visibility before writing it, so bits set
     * elsewhere survive; e.g. LAYOUT_STABLE plus LIGHT_STATUS_BAR becomes just LAYOUT_STABLE after
     * setLightStatusBars(false).
     */
    public final Window window;

    public WindowBarController(Window window) {
        this.window = window;
    }

    @Override
    public final void setLightNavigationBars(boolean light) {
        Window window = this.window;
        // Light navigation bar needs translucent navigation cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. Disabling only clears the light navigation bar
        // flag and keeps every other bit.
        if (light) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            return;
        }
        View decorView = window.getDecorView();
        // Window flags set when enabling are not reverted here, so the bar keeps drawing its own
        // background.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Override
    public final void setLightStatusBars(boolean light) {
        Window window = this.window;
        // Same for the status bar with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; disabling clears only
        // that bit.
        if (light) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return;
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
