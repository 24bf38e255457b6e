/*
 * Every method throws and none returns normally, so a call can end any code path. Only the
 * exception type and the message built from the arguments differ between methods.
 */
package unnamed;

/**
 * Throw helpers: the state checks throw IllegalStateException, the argument checks
 * IllegalArgumentException, the index checks IndexOutOfBoundsException.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Like every method here, this throws instead of recording anything.
     */
    public static void error(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void log(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void logMessage(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void toast(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void fail() {
        throw new IllegalStateException("Check failed.");
    }

    public static void fail(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void report(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void reportError(String msg) {
        throw new IllegalStateException(msg);
    }

    /**
     * msg and value are joined with no separator, so msg must carry its own spacing.
     */
    public static void reportValue(String msg, Object value) {
        throw new IllegalStateException(msg + value);
    }

    public static void warn(String msg) {
        throw new IllegalArgumentException(msg);
    }

    public static void warn(String msg, Object value) {
        throw new IllegalArgumentException(msg + value);
    }

    public static void failedRequirement(String msg) {
        throw new IllegalArgumentException(msg);
    }

    /**
     * The four parts are joined in order: ("index: ", 7, ", size: ", 3) gives "index: 7, size: 3".
     */
    public static void logOutOfBounds(String a, int b, String c, int d) {
        throw new IndexOutOfBoundsException(a + b + c + d);
    }

    public static void failIndex(String a, int b, String c, int d) {
        throw new IndexOutOfBoundsException(a + b + c + d);
    }
}
