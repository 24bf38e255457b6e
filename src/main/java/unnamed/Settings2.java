/*
 * Wraps window insets in an implementation object. The no-argument constructor builds a
 * WindowInsetsImpl with null insets, while wrap and the WindowInsets constructor build a
 * ConsumedWindowInsets.
 */
package unnamed;

import android.view.WindowInsets;

public class Settings2 {
    public final WindowInsetsImpl impl;

    public Settings2() {
        this.impl = new WindowInsetsImpl(this, null);
    }

    public Settings2(WindowInsets insets) {
        this.impl = new ConsumedWindowInsets(this, insets);
    }

    public static Settings2 wrap(WindowInsets insets) {
        return new Settings2(insets);
    }
}
