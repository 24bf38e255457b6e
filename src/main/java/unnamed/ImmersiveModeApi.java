/*
 * Passes the flag to Window.setDecorFitsSystemWindows; false lets the content draw behind the
 * system bars.
 */
package unnamed;

import android.view.Window;

public final class ImmersiveModeApi {
    public static void apply(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
