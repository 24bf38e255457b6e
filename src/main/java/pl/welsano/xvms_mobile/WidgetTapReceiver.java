/*
 * Tells single taps from double taps on a widget. The first tap's time is remembered under
 * tapAt.<widgetId> in the "widgets" preferences, and the next tap is compared against a 351 ms
 * window. A tap inside the window clears the widget state and does the double-tap action at once.
 * Otherwise the tap is stored and its single-tap action is deferred by 351 ms. With singleTapOpens
 * unset, a double tap opens the camera and a single tap schedules a delayed photo. With it set, a
 * double tap schedules an immediate photo and a single tap goes to a DelayedTap on the main
 * handler.
 */
package pl.welsano.xvms_mobile;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ActivityOptionsHelper;
import unnamed.ArrayUtils;
import unnamed.CaptureTrigger;
import unnamed.DelayedTap;
import unnamed.FileIo;
import unnamed.PrefsUtils;
import unnamed.RecorderConfigManager;
import unnamed.Ticket;
import unnamed.WidgetHelper;
import unnamed.WidgetPhotos;

/** Receives one or two widget taps and decides whether to open or save. */
public final class WidgetTapReceiver extends BroadcastReceiver {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens PlayerActivity for the stored recorder and channel (channel defaults to 1, full screen
     * to false) when the recorder is found, and WidgetConfigActivity for this widget otherwise.
     * The launch goes through a PendingIntent so that separate ActivityOptions can be attached on
     * the creator side and the sender side.
     */
    public static void openWidget(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
        String recorderId = prefs.getString("id." + widgetId, "");

        // Guards against null so that the recorder lookup below always receives a string.
        if (recorderId == null) recorderId = "";

        int channelNo = PrefsUtils.getPrefixedInt("channel.", widgetId, prefs, 1);

        // A missing recorder or a failed lookup opens the widget configuration instead.
        boolean recorderFound;
        try {
            recorderFound = RecorderConfigManager.INSTANCE.findRecorderById(context, recorderId) != null;
        } catch (Exception ignored) {
            recorderFound = false;
        }

        Intent intent;
        if (recorderFound) {
            intent = (new Intent(context, PlayerActivity.class))
                    .putExtra("recorder", recorderId)
                    .putExtra("channel", channelNo)
                    .putExtra("widget", true)
                    .putExtra("widgetId", widgetId)
                    .putExtra(
                            "widgetFullScreen",
                            PrefsUtils.getPrefixedBoolean("fullScreen.", widgetId, prefs, false)
                    );
        } else {
            intent = new Intent(context, WidgetConfigActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }

        // A data URI per widget keeps launch intents for different widgets apart under
        // Intent.filterEquals. With the widgetId request code, this lets FLAG_UPDATE_CURRENT
        // replace only this widget's extras.
        intent.setData(Uri.parse("xvms://widget/open/" + widgetId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle foregroundDelivery = null;
        Bundle backgroundStart = null;

        // Options given when creating the PendingIntent apply to its creator, and those given to
        // send apply to the sender. Each set is built only from the API level checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ActivityOptions options = ActivityOptions.makeBasic();
            ActivityOptionsHelper.applyCreatorBypass(options);
            foregroundDelivery = options.toBundle();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityOptions options = ActivityOptions.makeBasic();
            ActivityOptionsHelper.applyBackgroundStart(options);
            backgroundStart = options.toBundle();
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                foregroundDelivery
        );
        try {
            pendingIntent.send(
                    context, 0, null, null, null,
                    null, backgroundStart
            );
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is rethrown unchecked, so onReceive fails with it rather
            // than hiding it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!WidgetHelper.objectsEqual(intent.getAction(), "pl.welsano.xvms.WIDGET_TAP")) {
            return;
        }

        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        int[] ids = WidgetHelper.getWidgetIds(context);

        // Taps for ids that are not in the current widget list are ignored.
        if (!ArrayUtils.contains(ids, widgetId)) return;

        SharedPreferences prefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
        long tapTime = System.currentTimeMillis();
        boolean singleTapOpens = PrefsUtils.getPrefixedBoolean("singleTapOpens.", widgetId, prefs, false);

        // The map is local and starts empty, so it holds at most the remembered tap read below.
        // Only the preference carries tap state from one broadcast to the next.
        Map<Integer, Long> pendingTaps = new LinkedHashMap<>();
        long rememberedTapAt = prefs.getLong("tapAt." + widgetId, -1L);

        if (rememberedTapAt >= 0L) {
            pendingTaps.put(widgetId, rememberedTapAt);
        }

        Long previousTapAt = pendingTaps.remove(widgetId);

        if (previousTapAt != null) {
            long delay = tapTime - previousTapAt;

            // Example: a first tap at 10000 ms and a second at 10300 give a delay of 300, which
            // lies in [0, 351), so it is a double tap. A second tap at 10351, or a clock that went
            // backwards (negative delay), starts a new first tap.
            if (0L <= delay && delay < 351L) {
                WidgetHelper.clearWidgetState(context, widgetId);

                if (!singleTapOpens) {
                    Log.i("xVMSWidgetTap", "Double tap: opening camera");
                    openWidget(context, widgetId);
                } else {
                    Ticket request = WidgetPhotos.INSTANCE.getRequest(
                            context,
                            widgetId,
                            CaptureTrigger.MANUAL
                    );
                    if (request != null) {
                        // Zero delay, so the double tap's photo is scheduled right away and tagged
                        // with this tap's time.
                        FileIo.schedulePhoto(context, request, tapTime, 0L);
                    }
                }
                return;
            }
        }

        pendingTaps.put(widgetId, tapTime);
        // Saved for the next tap's comparison. WidgetPhotoJob also removes this record, but only
        // while it still equals the job's own tap time.
        prefs.edit().putLong("tapAt." + widgetId, tapTime).apply();

        if (!singleTapOpens) {
            Ticket request = WidgetPhotos.INSTANCE.getRequest(
                    context,
                    widgetId,
                    CaptureTrigger.MANUAL
            );
            if (request != null) {
                // Delayed by the same 351 ms as the double-tap window. tapTime travels with it,
                // and the job compares it against its stored marker.
                FileIo.schedulePhoto(context, request, tapTime, 351L);
            }
        } else {
            // The application context is used because DelayedTap runs after onReceive has
            // returned.
            Context appContext = context.getApplicationContext();
            SharedPreferences dialogPrefs = appContext.getSharedPreferences("widgets", Context.MODE_PRIVATE);
            String recorderId = dialogPrefs.getString("id." + widgetId, "");
            int channelNo = PrefsUtils.getPrefixedInt("channel.", widgetId, dialogPrefs, 1);
            // Recorder, channel and revision are read now, at tap time, and handed to DelayedTap.
            String photoRevision = dialogPrefs.getString("photoRevision." + widgetId, "");

            DelayedTap pendingTap = new DelayedTap(
                    dialogPrefs,
                    widgetId,
                    tapTime,
                    recorderId,
                    channelNo,
                    photoRevision,
                    appContext,
                    this
            );
            mainHandler.postDelayed(pendingTap, 351L);
        }

        Log.i("xVMSWidgetTap", "First tap accepted; action deferred");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is not checked at runtime, so the original exception propagates unchanged. The
        // declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
