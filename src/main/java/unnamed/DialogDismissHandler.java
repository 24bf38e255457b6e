/*
 * On dismissal, clears the activity's activeDialog only when it is this same dialog object.
 * Dismissing an older dialog therefore leaves a newer tracked dialog in place.
 */
package unnamed;

import android.content.DialogInterface;

import pl.welsano.xvms_mobile.MainActivity;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;

    public DialogDismissHandler(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (activity.activeDialog == dialog) {
            activity.activeDialog = null;
        }
    }
}
