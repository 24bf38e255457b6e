package unnamed;

import android.os.Handler;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Loads event ranges for a date and posts the result, or the failure, to the activity's handler.
 */
public final class LoadTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final LocalDate date;
    public final int flags;
    public final EventSearchParams month;
    public final PlaybackController owner;
    public final int requestId;
    public final PlaybackActivity activity;

    public LoadTask(AtomicBoolean cancelled, PlaybackController controller, LocalDate date, EventSearchParams params, PlaybackActivity activity, int requestId, int flags) {
        this.cancelled = cancelled;
        this.owner = controller;
        this.date = date;
        this.month = params;
        this.activity = activity;
        this.requestId = requestId;
        this.flags = flags;
    }

    @Override
    public final void run() {
        AtomicBoolean cancelled = this.cancelled;
        PlaybackController owner = this.owner;
        LocalDate date = this.date;
        EventSearchParams month = this.month;
        PlaybackActivity activity = this.activity;
        Handler handler = activity.handler;
        int requestId = this.requestId;
        int flags = this.flags;
        int zero = PlaybackActivity.ZERO_VALUE;
        try {
            // Cancellation is checked once before work starts. Later cancellation is seen only
            // inside findEventRanges through the shared flag.
            if (cancelled.get()) {
                return;
            }
            // Playback is stopped before the search begins.
            owner.stopPlayback();
            ArrayList ranges = owner.findEventRanges(date, cancelled, month);
            // The result is posted even if cancelled was set during the search. requestId and
            // flags go with it.
            handler.post(new PostedTask(requestId, activity, owner, ranges, flags, 1));
        } catch (Exception ex) {
            // Only Exception is caught. Errors propagate out of run.
            PostedAction action = new PostedAction(requestId, activity, owner, ex, cancelled, 2);
            handler.post(action);
        }
    }
}
