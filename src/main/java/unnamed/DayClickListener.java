/*
 * A tap on one calendar day first dismisses the dialog and then hands that day to the dialog's
 * callback.
 */
package unnamed;

import android.view.View;

import java.time.LocalDate;

public final class DayClickListener implements View.OnClickListener {
    public final RecordingCalendarDialog dialog;
    public final LocalDate day;

    public DayClickListener(RecordingCalendarDialog dialog, LocalDate day) {
        this.dialog = dialog;
        this.day = day;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dialog.dismiss();
        // The day was fixed when the listener was built, so each day cell needs its own listener.
        this.dialog.callback.transform(this.day);
    }
}
