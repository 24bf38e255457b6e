/*
 * Loads one month's set of recording days for the playback screen's current channel, opening a
 * fresh PlaybackController from the stored settings on each call.
 */
package unnamed;

import java.time.YearMonth;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class MonthLoader implements BinaryFunction {
    public final JSONObject settings;
    public final PlaybackActivity activity;

    public MonthLoader(JSONObject settings, PlaybackActivity activity) {
        this.settings = settings;
        this.activity = activity;
    }

    @Override
    public final Object apply(Object month, Object cancelled) {
        YearMonth yearMonth = (YearMonth) month;
        AtomicBoolean atomicBoolean = (AtomicBoolean) cancelled;
        // Read on every call, so a channel change in the activity applies to the next month
        // loaded.
        int channel = this.activity.channel;
        JSONObject json = this.settings;
        PlaybackController playbackController = new PlaybackController(json, channel, false);
        try {
            return playbackController.findRecordDays(yearMonth, atomicBoolean);
        } finally {
            // Closed in finally, so a failed or cancelled lookup still releases the controller.
            playbackController.close();
        }
    }
}
