/*
 * Holds a Settings2 host and the WindowInsets it was given; the setters do nothing and isVisible
 * reports every type as visible.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsImpl {
    public final Settings2 host;
    public final WindowInsets insets;

    public WindowInsetsImpl(Settings2 host, WindowInsets insets) {
        this.host = host;
        this.insets = insets;
    }

    public void setRootView(View view) {
    }

    public boolean isVisible(int type) {
        return true;
    }

    public void setRootInsets(Object insets) {
    }
}
