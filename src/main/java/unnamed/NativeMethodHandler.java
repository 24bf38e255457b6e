/*
 * Answers Flutter method-channel calls for MainActivity, branching on the method name. Most names
 * pass the message and reply callback to MainActivity.launchTask together with a task object built
 * from the activity and message. Others are answered in place: by starting an activity, requesting
 * a pinned widget, running a font task on the activity's executor, or opening a document picker
 * whose pending reply is parked in a field of the activity. Unknown names get notImplemented. The
 * same class also receives key-event replies, where host plays a different role.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.CameraWidget;
import pl.welsano.xvms_mobile.MainActivity;
import pl.welsano.xvms_mobile.PlaybackActivity;
import pl.welsano.xvms_mobile.PlayerActivity;
import pl.welsano.xvms_mobile.WidgetConfigActivity;

public final class NativeMethodHandler implements MethodCallHandler, KeyEventReplyHandler {
    /**
     * Typed Object because its role depends on the entry point: onMethodCall casts it to
     * MainActivity, while onMessage casts it to another NativeMethodHandler whose own host is an
     * OnceKeyEventCallback.
     */
    public final Object host;

    public NativeMethodHandler(Object host) {
        this.host = host;
    }

    @Override
    public void onMethodCall(MethodCallMessage msg, ResultCallback result) {
        MainActivity main = (MainActivity)this.host;
        String method = msg.method;

        // Error codes and messages shared by several branches below; the file-import branches
        // reuse the "BUSY" and "FILE" codes.
        String errorCode = "FILE";
        String errorMessage = "Nie można otworzyć kopii konfiguracji.";
        String busyErrorMessage = "Wybór pliku jest już otwarty.";
        String busyErrorCode = "BUSY";

        switch (method) {
            case "loadSettings":
                MainActivity.launchTask(main, msg, result, new ActivityTask(main, 1));
                return;
            case "completeImportTransfer":
                // The importTransfer extra is cleared before the task starts, so a later "load"
                // call reads false for it.
                main.getIntent().removeExtra("importTransfer");
                MainActivity.launchTask(main, msg, result, new ActivityTask(main, 3));
                return;
            case "refreshWidgetPhoto":
                MainActivity.launchTask(main, msg, result, new WidgetBridgeTask(msg, main, 3));
                return;
            case "pinWidget": {
                String recorderId = (String)msg.argument("id");
                int channel = ((Number)msg.argument("channel")).intValue();
                AppWidgetManager manager = AppWidgetManager.getInstance(main);
                boolean ok;
                // When the launcher cannot pin widgets, the reply is a plain false rather than an
                // error.
                if (!manager.isRequestPinAppWidgetSupported()) {
                    ok = false;
                } else {
                    // The random UUID in the data URI makes each intent distinct. Because intent
                    // equality includes data, getBroadcast with request code 0 and
                    // FLAG_UPDATE_CURRENT creates a fresh PendingIntent instead of updating the
                    // one from an earlier pin request.
                    Intent intent = new Intent(main, CameraWidget.class).setAction("pl.welsano.xvms.PINNED")
                            .setData(Uri.parse("xvms://pin/" + UUID.randomUUID())).putExtra("recorder", recorderId)
                            .putExtra("channel", channel);
                    // FLAG_MUTABLE on API 31+, always FLAG_UPDATE_CURRENT
                    int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT;
                    // ok only says whether the pin request was handed to the launcher; it does not
                    // mean the user placed the widget.
                    ok = manager.requestPinAppWidget(new ComponentName(main, CameraWidget.class), null,
                            PendingIntent.getBroadcast(main, 0, intent, flags));
                }
                result.success(ok);
                return;
            }
            case "load": {
                // A missing extra counts as false.
                boolean importTransfer = main.getIntent().getBooleanExtra("importTransfer", false);
                MainActivity.launchTask(main, msg, result, new LoadTask(main, importTransfer));
                return;
            }
            case "play": {
                Intent intent = (new Intent(main, PlayerActivity.class)).putExtra("recorder", (String)msg.argument("id"));
                Integer channelNumber = (Integer)msg.argument("channel");
                Intent withChannel = intent.putExtra("channel", channelNumber != null ? channelNumber.intValue() : 1);
                Boolean mainStream = (Boolean)msg.argument("main");
                boolean useMain;
                // An explicit "main" argument wins; otherwise the stored "main" flag in the
                // private "playback" preferences is used, defaulting to false. Example: an absent
                // argument with no saved flag gives false.
                if (mainStream != null) {
                    useMain = mainStream;
                } else {
                    useMain = main.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("main", false);
                }
                main.startActivity(withChannel.putExtra("main", useMain));
                result.success(null);
                return;
            }
            case "save":
                MainActivity.launchTask(main, msg, result, new WidgetBridgeTask(main, msg, 5));
                return;
            case "probe":
                MainActivity.launchTask(main, msg, result, new CameraInfoTask(msg, 0));
                return;
            case "discover":
                MainActivity.launchTask(main, msg, result, new ActivityTask(main, 0));
                return;
            case "configureWidget": {
                Number widgetIdArg = (Number)msg.argument("widgetId");
                int widgetId;
                // A missing widgetId becomes -1 before it is checked against the ids returned by
                // WidgetHelper.getWidgetIds.
                if (widgetIdArg != null) widgetId = widgetIdArg.intValue(); else widgetId = -1;
                int[] widgetIds = WidgetHelper.getWidgetIds(main);
                // If the id is not among the widgets currently placed, the reply is a WIDGET error
                // and the configuration screen is not opened.
                if (!ArrayUtils.contains(widgetIds, widgetId)) {
                    result.error("WIDGET", "Ten widżet został usunięty z pulpitu.", null);
                    return;
                }
                main.startActivity(new Intent(main, WidgetConfigActivity.class).putExtra("appWidgetId", widgetId));
                result.success(null);
                return;
            }
            case "saveWidgetStyle":
                MainActivity.launchTask(main, msg, result, new WidgetBridgeTask(msg, main, 2));
                return;
            case "saveRecorderSort":
                MainActivity.launchTask(main, msg, result, new WidgetBridgeTask(main, msg, 0));
                return;
            case "loadWidgets":
                MainActivity.launchTask(main, msg, result, new WidgetBridgeTask(main, msg, 1));
                return;
            case "pickWidgetFont": {
                // A non-null fontPickCallback marks a font request as pending; a second caller
                // gets BUSY and the first keeps its stored reply.
                if (main.fontPickCallback != null) {
                    result.error(busyErrorCode, "Wybór czcionki jest już otwarty.", null);
                    return;
                }

                main.fontPickCallback = result;

                String family = (String)msg.argument("family");
                if (family == null) family = "sans-serif-medium";

                String sample = (String)msg.argument("sample");
                if (sample == null) sample = "Kamera 01 - Zażółć gęślą jaźń";
                // The sample is cut to at most 120 chars: a 200-char sample keeps its first 120,
                // while a 30-char sample stays whole.
                int length = sample.length();
                sample = sample.substring(0, 120 <= length ? 120 : length);

                // This branch runs on the activity's executor instead of launchTask, and the reply
                // callback is passed along with the family and sample.
                main.executor.execute(new CallbackTask(main, result, family, sample, 2));
                return;
            }
            case "clearConfiguration":
                main.getIntent().removeExtra("importTransfer");
                MainActivity.launchTask(main, msg, result, new ActivityTask(main, 2));
                return;
            case "saveSettings":
                MainActivity.launchTask(main, msg, result, new WidgetBridgeTask(main, msg, 4));
                return;
            case "widgetFontData":
                MainActivity.launchTask(main, msg, result, new CameraInfoTask(msg, 1));
                return;
            case "playback": {
                Intent intent = (new Intent(main, PlaybackActivity.class)).putExtra("recorder", (String)msg.argument("id"));
                Integer channelNumber = (Integer)msg.argument("channel");
                main.startActivity(intent.putExtra("channel", channelNumber != null ? channelNumber.intValue() : 1)
                        .putExtra("fromCameraList", true));
                result.success(null);
                return;
            }
            case "importFile": {
                // importFile, importIvmsArchive and importIvmsFolder share filePickCallback, so
                // only one document picker of any of these kinds can be pending at a time.
                if (main.filePickCallback != null) {
                    result.error(busyErrorCode, busyErrorMessage, null);
                    return;
                }
                main.filePickCallback = result;
                try {
                    // The picker accepts any type, but EXTRA_MIME_TYPES narrows the selectable
                    // files to the three listed types; request code 40 comes back with the result.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    intent.putExtra("android.intent.extra.MIME_TYPES",
                            new String[]{"application/json", "text/plain", "application/octet-stream"});
                    main.startActivityForResult(intent, 40);
                } catch (Exception e) {
                    main.filePickCallback = null;
                    result.error(errorCode, "Brak aplikacji do wyboru pliku.", null);
                }
                return;
            }
            case "importIvmsArchive":
            case "importIvmsFolder": {
                if (main.filePickCallback != null) {
                    result.error(busyErrorCode, busyErrorMessage, null);
                    return;
                }
                main.filePickCallback = result;
                // The folder variant opens a document-tree picker with request code 42; the
                // archive variant opens a single-document picker of any type with code 43.
                boolean folder = method.equals("importIvmsFolder");
                try {
                    Intent intent;
                    if (folder) {
                        intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    } else {
                        intent = (new Intent("android.intent.action.OPEN_DOCUMENT"))
                                .addCategory("android.intent.category.OPENABLE")
                                .setType("*/*");
                    }
                    main.startActivityForResult(intent, folder ? 42 : 43);
                } catch (Exception e) {
                    main.filePickCallback = null;
                    result.error(errorCode, errorMessage, null);
                }
                return;
            }
            default:
                result.notImplemented();
                return;
        }
    }

    @Override
    public void onMessage(Object message) {
        // Here host is another NativeMethodHandler, and its host receives the outcome.
        NativeMethodHandler outer = (NativeMethodHandler) this.host;
        String tag = "KeyEventChannel";
        boolean handled = false;

        // A null message, or a JSONException while reading "handled", leaves handled false; the
        // exception is only logged under the "KeyEventChannel" tag.
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e(tag, "Unable to unpack JSON message: " + e);
            }
        }

        ((OnceKeyEventCallback) outer.host).onKeyEventHandled(handled);
    }
}
