// Stand-in for androidx.window.sidecar.SidecarDeviceState (vendor-supplied window sidecar).
package androidx.window.sidecar;

public final class SidecarDeviceState {
    public int posture;
}
