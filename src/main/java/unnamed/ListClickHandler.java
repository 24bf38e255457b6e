/*
 * Answers a dialog list click by sending the chosen font family to the MainActivity's pending
 * font-pick callback, then closing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import pl.welsano.xvms_mobile.MainActivity;

public final class ListClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final List list;

    public ListClickHandler(int kind, MainActivity activity, List list) {
        this.kind = kind;
        this.activity = activity;
        this.list = list;
    }

    // The picked family answers the pending font request once.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ResultCallback callback = activity.fontPickCallback;
        // The callback is cleared before it is called, so a second click finds null and only
        // dismisses the dialog.
        activity.fontPickCallback = null;
        if (callback != null) {
            // which indexes list directly, and every element must be a SystemFontFamily.
            callback.success(((SystemFontFamily) list.get(which)).family);
        }
        dialog.dismiss();
    }
}
