// Stand-in for androidx.window.sidecar.SidecarProvider, which the device vendor supplies at run time; here no sidecar exists.
package androidx.window.sidecar;

import android.content.Context;

public final class SidecarProvider {
    private SidecarProvider() {
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        throw new UnsupportedOperationException("Stub, no sidecar on this device");
    }

    public static String getApiVersion() {
        throw new UnsupportedOperationException("Stub, no sidecar on this device");
    }
}
