package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

/**
 * Turns the extensions' window layout into the app's LayoutInfo.
 */
public final class WindowLayoutFactory {
    private WindowLayoutFactory() {
    }

    public static LayoutInfo create(Context context, WindowLayoutInfo info) {
        return new LayoutInfo(info.getDisplayFeatures());
    }
}
