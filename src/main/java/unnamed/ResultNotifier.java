/*
 * Delivers a string to a ResultCallback when run. Types 0 and 1 both pass it to success, and any
 * other type reports it through error with code FILE and a null third argument.
 */
package unnamed;

public final class ResultNotifier implements Runnable {
    public final int type;
    public final ResultCallback callback;
    public final String value;

    public ResultNotifier(ResultCallback resultCallback, String value, int type) {
        this.type = type;
        this.callback = resultCallback;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                callback.success(value);
                return;
            case 1:
                callback.success(value);
                return;
            default:
                callback.error("FILE", value, null);
                return;
        }
    }
}
