package unnamed;

import android.view.View;

/**
 * Kind 2: the calendar's "Odśwież" button drops the shown month from the cache and loads it again.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final RecordingCalendarDialog dialog;

    public ViewClickListener(int kind, RecordingCalendarDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dayCache.remove(this.dialog.month);
        this.dialog.refresh();
    }
}
