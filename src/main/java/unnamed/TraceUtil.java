/*
 * Static wrappers over android.os.Trace, where one name and cookie pair opens and closes an async
 * section.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceUtil {
    public static void beginAsync(int cookie, String name) {
        Trace.beginAsyncSection(name, cookie);
    }

    public static void endAsync(int cookie, String name) {
        Trace.endAsyncSection(name, cookie);
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }
}
