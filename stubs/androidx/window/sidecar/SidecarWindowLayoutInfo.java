// Stand-in for androidx.window.sidecar.SidecarWindowLayoutInfo (vendor-supplied window sidecar).
package androidx.window.sidecar;

import java.util.List;

public final class SidecarWindowLayoutInfo {
    public List<SidecarDisplayFeature> displayFeatures;
}
