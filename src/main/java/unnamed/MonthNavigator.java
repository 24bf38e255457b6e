/*
 * Moves a calendar dialog one month forward for direction 0, or one month back for any other
 * value. The move and the refresh happen only when the new month is not later than the current
 * month.
 */
package unnamed;

import java.time.YearMonth;

public final class MonthNavigator implements Callback {
    public final int direction;
    public final RecordingCalendarDialog owner;

    public MonthNavigator(RecordingCalendarDialog recordingCalendarDialog, int direction) {
        this.direction = direction;
        this.owner = recordingCalendarDialog;
    }

    @Override
    public final Object invoke() {
        RecordingCalendarDialog dialog = this.owner;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.direction) {
            case 0:
                YearMonth next = dialog.month.plusMonths(1L);
                // Moving forward stops at the current month. While the dialog already shows the
                // current month, next is later than YearMonth.now(), so the month stays the same
                // and no refresh runs.
                if (next.compareTo(YearMonth.now()) <= 0) {
                    dialog.month = next;
                    dialog.refresh();
                    break;
                }
                break;
            default:
                YearMonth previous = dialog.month.plusMonths(-1L);
                // The earlier month passes this check whenever the shown month is at most one
                // month after the current month. YearMonth.now() uses the system clock and the
                // default time zone.
                if (previous.compareTo(YearMonth.now()) <= 0) {
                    dialog.month = previous;
                    dialog.refresh();
                    break;
                }
                break;
        }
        return unit;
    }
}
