/*
 * Boxed device SDK level, read once when the class loads.
 */
package unnamed;

import android.os.Build;

public final class BuildInfo {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;
}
