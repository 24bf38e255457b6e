/*
 * Reads the insets from the current window metrics of a context's WindowManager and wraps them in
 * a Settings2.
 */
package unnamed;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class WindowInsetsProvider {
    public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

    public final Settings2 windowInsetsOf(Context context) {
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        return new Settings2(windowInsets);
    }
}
