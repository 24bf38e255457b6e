/*
 * Writes a message to the Android log at warning level, tag AppLog.
 */
package unnamed;

import android.util.Log;

public final class AppLog {
    public static void log(String message) {
        Log.w("AppLog", message);
    }
}
