// Stand-in for androidx.window.extensions.layout.WindowLayoutInfo (window extensions, vendor-supplied).
package androidx.window.extensions.layout;

import java.util.List;

public final class WindowLayoutInfo {
    private final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    /**
     * Raw List here; the library returns List<DisplayFeature>.
     */
    public List getDisplayFeatures() {
        return displayFeatures;
    }
}
