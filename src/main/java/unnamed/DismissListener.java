package unnamed;

import android.content.DialogInterface;

/**
 * Kind 1: a dismissed calendar voids its running month load and stops its executor.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final RecordingCalendarDialog dialog;

    public DismissListener(int kind, RecordingCalendarDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.dialog.pendingLoad.set(true);
        this.dialog.executor.shutdown();
    }
}
