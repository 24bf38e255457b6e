package unnamed;

import pl.welsano.xvms_mobile.MainActivity;

/**
 * Passes the stored string to the callback. Types 0 and 1 both report it as success, and any other
 * type reports it as an error with code "FILE" and null details.
 */
public final class ResultNotifier implements Runnable {
    public final int type;
    public final ResultCallback callback;
    public final String value;

    public ResultNotifier(ResultCallback resultCallback, String str, int i) {
        this.type = i;
        this.callback = resultCallback;
        this.value = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        String str = this.value;
        ResultCallback resultCallback = this.callback;
        switch (i) {
            case 0:
                int i3 = MainActivity.ZERO_VALUE;
                resultCallback.success(str);
                return;
            case 1:
                int i4 = MainActivity.ZERO_VALUE;
                resultCallback.success(str);
                return;
            default:
                int i5 = MainActivity.ZERO_VALUE;
                resultCallback.error("FILE", str, null);
                return;
        }
    }
}
