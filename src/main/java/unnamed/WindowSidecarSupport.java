/*
 * Reaches the window sidecar through SidecarProvider. getSidecar requests its implementation with
 * the application context of the context it is given. getSidecarVersion parses the API version the
 * provider reports, and it returns null when that string is empty, when the sidecar classes are
 * missing (NoClassDefFoundError), or when the provider throws UnsupportedOperationException.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

import java.util.Objects;

public abstract class WindowSidecarSupport{
    public static SidecarInterface getSidecar(Context context) {
        Objects.requireNonNull(context);
        Context appContext = context.getApplicationContext();

        return SidecarProvider.getSidecarImpl(appContext);
    }

    public static SidecarVersion getSidecarVersion() {
        try{
            String sidecarVersionString = SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(sidecarVersionString)) {
                return WidgetHelper.parseVersion(sidecarVersionString);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException e) {
            // sidecar is missing or unsupported
        }
        return null;
    }
}
