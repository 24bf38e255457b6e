/*
 * Carries a result from a background loader to the UI thread in five untyped slots whose meaning
 * depends on kind. Kinds 1 and 2 serve the playback day load and drop themselves unless the load
 * generation and session still match. Kind 3 serves the recording calendar and drops itself once
 * its cancel flag is set. Callers must fill the slots in the order each case casts them, or the
 * task fails with a cast error.
 */
package unnamed;

import android.view.View;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Results posted to the UI thread. Kind 1: the day's ranges; kind 2: the day's load failed;
 * kind 3: the recording days of a calendar month.
 */
public final class PostedTask implements Runnable {
    /**
     * Kind 1: a load generation, b activity, c session, d list of TimeRange or null, e second of
     * the day to seek to. Kind 2: a, b and c the same, d the exception, e an AtomicBoolean. Kind
     * 3: a cancel flag, b dialog, c YearMonth, d set of dates.
     */
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final int kind;

    public PostedTask(Object a, Object b, Object c, Object d, Object e, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.kind = kind;
    }

    public PostedTask(Object a, Object b, Object c, Object d, int kind) {
        this(a, b, c, d, null, kind);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                PlaybackActivity activity = (PlaybackActivity) this.b;
                if ((Integer) this.a != activity.loadGeneration || activity.session != this.c) return;
                activity.progressBar.setVisibility(View.GONE);
                // A null list is treated as an empty day, so the no-recordings branch below
                // handles it.
                List ranges = this.d == null ? new ArrayList() : (List) this.d;
                activity.recordings = ranges;
                // The timeline draws seconds of the day; a range ending at the next midnight ends at 86400.
                ArrayList spans = new ArrayList();
                LocalDate day = activity.date;
                for (Object item : ranges) {
                    TimeRange range = (TimeRange) item;
                    // Any end on a later date is clamped to 86400. For example, a range from 23:00
                    // to 01:00 the next day gives the span (82800, 86400), while 08:00 to 09:30 on
                    // the same day gives (28800, 34200).
                    int end = range.end.toLocalDate().isAfter(day) ? 86400 : range.end.toLocalTime().toSecondOfDay();
                    spans.add(new Pair(range.start.toLocalTime().toSecondOfDay(), end));
                }
                activity.timeline.setSpans(spans);
                if (ranges.isEmpty()) {
                    // The message depends on whether an event-type filter is set: a null majorType
                    // means plain recordings were asked for.
                    activity.setStatus(activity.recordingFilter.majorType == null ? "Brak nagrań w tym dniu." : "Brak zdarzeń w tym dniu.");
                } else {
                    // Only a day with at least one range seeks, to the second carried in e.
                    activity.seekTo((Integer) this.e, true);
                }
                return;
            }
            case 2: {
                PlaybackActivity activity = (PlaybackActivity) this.b;
                // Unlike kind 1, a set flag in e also drops the error, so a load that was called
                // off shows no failure.
                if ((Integer) this.a != activity.loadGeneration || activity.session != this.c || ((AtomicBoolean) this.e).get()) return;
                activity.progressBar.setVisibility(View.GONE);
                activity.setStatus(PlaybackActivity.errorMessage((Exception) this.d, "Nie można pobrać listy nagrań."));
                return;
            }
            default: {
                RecordingCalendarDialog dialog = (RecordingCalendarDialog) this.b;
                YearMonth month = (YearMonth) this.c;
                if (((AtomicBoolean) this.a).get()) return;
                // The month is cached even when the dialog has moved to another month. Only the
                // month on screen has its dates, spinner and status updated.
                dialog.dayCache.put(month, this.d);
                if (dialog.month.equals(month)) {
                    dialog.recordedDates = (Set) this.d;
                    dialog.progressBar.setVisibility(View.GONE);
                    dialog.statusView.setText("• nagrania · wszystkie typy");
                    dialog.render();
                }
            }
        }
    }
}
