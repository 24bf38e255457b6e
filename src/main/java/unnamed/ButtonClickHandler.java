/*
 * Dialog button listener that treats every button alike: pressing any one ends the dialog through
 * cancel, the same way backing out would.
 */
package unnamed;

import android.content.DialogInterface;

import pl.welsano.xvms_mobile.MainActivity;

public final class ButtonClickHandler implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ButtonClickHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    // Cancelling fires the cancel listener, which answers null.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
