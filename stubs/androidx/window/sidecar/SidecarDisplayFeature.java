// Stand-in for androidx.window.sidecar.SidecarDisplayFeature (vendor-supplied window sidecar).
package androidx.window.sidecar;

import android.graphics.Rect;

/**
 * Lacks setters, so type stays 0.
 */
public final class SidecarDisplayFeature {
    private int type;
    private Rect rect = new Rect();

    public int getType() {
        return type;
    }

    public Rect getRect() {
        return rect;
    }
}
