package unnamed;

import android.os.Trace;

/**
 * Thin wrappers over android.os.Trace. A begin and an end pair up only when they pass the same
 * name and cookie.
 */
public abstract class TraceUtil {
    public static void beginAsync(int i, String str) {
        Trace.beginAsyncSection(str, i);
    }

    public static void endAsync(int i, String str) {
        Trace.endAsyncSection(str, i);
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }
}
