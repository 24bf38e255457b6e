/*
 * Runs once the double-tap window has passed. It reads the widget's preferences and acts only if
 * the stored tap time still equals this tap's time. It then removes that key and compares the
 * widget's recorder, channel and photo revision with the values captured at tap time. The camera
 * opens only when all three still match.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import pl.welsano.xvms_mobile.WidgetTapReceiver;

/**
 * The single-tap action with singleTapOpens: opens the camera once the double-tap window has
 * passed, if no second tap came and the widget still shows what it showed at tap time.
 */
public final class DelayedTap implements Runnable {
    public final SharedPreferences prefs;
    public final int widgetId;
    public final long tapAt;
    public final String recorderId;
    public final int channel;
    public final String revision;
    public final Context appContext;
    public final WidgetTapReceiver receiver;

    public DelayedTap(SharedPreferences prefs, int widgetId, long tapAt, String recorderId, int channel,
            String revision, Context appContext, WidgetTapReceiver receiver) {
        this.prefs = prefs;
        this.widgetId = widgetId;
        this.tapAt = tapAt;
        this.recorderId = recorderId;
        this.channel = channel;
        this.revision = revision;
        this.appContext = appContext;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Any other value ends the run silently, including the -1 default when the key has been
        // removed.
        if (prefs.getLong("tapAt." + widgetId, -1L) != tapAt) {
            return;
        }
        // Removing the key before anything else means this tap is handled once, even if the checks
        // below fail.
        prefs.edit().remove("tapAt." + widgetId).apply();
        // A missing key reads as "" for the recorder and revision and as 1 for the channel. For
        // example, a tap captured on channel 2 is dropped if the stored channel has since changed
        // to 3.
        if (!WidgetHelper.objectsEqual(prefs.getString("id." + widgetId, ""), recorderId)
                || prefs.getInt("channel." + widgetId, 1) != channel
                || !WidgetHelper.objectsEqual(prefs.getString("photoRevision." + widgetId, ""), revision)) {
            return;
        }
        Log.i("xVMSWidgetTap", "Single tap: opening camera");
        // The widget is opened through the receiver's static helper with the application context.
        WidgetTapReceiver.openWidget(appContext, widgetId);
    }
}
