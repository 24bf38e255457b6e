/*
 * When the dialog is cancelled, completes the activity's pending font-pick callback with a null
 * success value.
 */
package unnamed;

import android.content.DialogInterface;

import pl.welsano.xvms_mobile.MainActivity;

public final class MainActivityCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public MainActivityCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        ResultCallback resultCallback = mainActivity.fontPickCallback;
        if (resultCallback != null) {
            resultCallback.success(null);
        }
        // Cleared even when it was already null, so no later path can answer the same request
        // again.
        mainActivity.fontPickCallback = null;
    }
}
