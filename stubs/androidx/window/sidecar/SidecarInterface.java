// Stand-in for androidx.window.sidecar.SidecarInterface (vendor-supplied window sidecar).
package androidx.window.sidecar;

public interface SidecarInterface {
}
