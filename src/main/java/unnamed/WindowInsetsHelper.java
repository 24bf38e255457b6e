package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Sets light system-bar appearance in two ways: through the legacy decor-view flags and through
 * WindowInsetsController. Both are set so either mechanism takes effect.
 */
public final class WindowInsetsHelper extends IvmsBackupUtils {

    public final WindowInsetsController insetsController;
    public final Window window;

    public WindowInsetsHelper(Window window) {
        super();
        // Window.getInsetsController() exists only from API 30. A null window fails here, before
        // the null checks below are reached.
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    @Override
    public final void setLightNavigationBars(boolean z) {
        WindowInsetsController windowInsetsController = this.insetsController;
        Window window = this.window;
        if (z) {
            if (window != null) {
                View decorView = window.getDecorView();
                // 16 is SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR. The -17 below equals ~16, which
                // clears only that bit and leaves the other flags intact.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            SystemBarsAppearance.setLightNavigationBars(windowInsetsController);
            return;
        }
        if (window != null) {
            View decorView2 = window.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -17);
        }
        SystemBarsAppearance.clearLightNavigationBars(windowInsetsController);
    }

    @Override
    public final void setLightStatusBars(boolean z) {
        WindowInsetsController windowInsetsController = this.insetsController;
        Window window = this.window;
        if (z) {
            if (window != null) {
                View decorView = window.getDecorView();
                // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. The -8193 below equals ~8192, which
                // clears only that bit.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            SystemBarsAppearance.setLightStatusBars(windowInsetsController);
            return;
        }
        if (window != null) {
            View decorView2 = window.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -8193);
        }
        SystemBarsAppearance.clearLightStatusBars(windowInsetsController);
    }
}
