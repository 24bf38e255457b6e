package unnamed;

import android.view.View;
import android.view.Window;

public final class WindowBarController extends IvmsBackupUtils {
    public final Window window;

    public WindowBarController(Window window) {
        this.window = window;
    }

    @Override
    public final void setLightNavigationBars(boolean enabled) {
        Window window = this.window;
        // Light navigation bar needs translucent navigation cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. Disabling only clears bit 16; the mask -17 keeps
        // every other bit.
        if (enabled) {
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        View decorView2 = window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
    }

    @Override
    public final void setLightStatusBars(boolean visible) {
        Window window = this.window;
        // Same for the status bar with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; the mask -8193 clears only
        // that bit.
        if (visible) {
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            return;
        }
        View decorView2 = window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
    }
}
