// The start's session under Robolectric (the Android host, landscape, default graphics mode, a home screen that takes
// pinned widgets): lays the device's fonts, launches MainActivity with the stand-in recorder, delivers the method
// calls, answers the picker a call opens from the call's "pick", launches each activity a call starts and prints its
// visible texts.
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import pl.welsano.xvms_mobile.MainActivity;
import unnamed.SystemFontFamily;

/**
 * Calls run one at a time on the test thread, and the main looper advances only while a Caller
 * waits or pick idles it, not on its own as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartSession {
    @Test
    public void run() throws Exception {
        StandIns.start();
        DeviceFonts fonts = new DeviceFonts();
        try {
            fonts.layNamedFamilies();
            Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY);
            shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setRequestPinAppWidgetSupported(true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String calls = System.getProperty("start.calls");
            BufferedReader in = new BufferedReader(calls != null ? new FileReader(calls) : new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                JSONObject call = new JSONObject(line);
                String method = call.getString("method");
                Caller answer;
                if (call.has("pick")) {
                    answer = Caller.send(method, toJava(call.opt("arguments")));
                    pick(main, toJava(call.opt("pick")), answer);
                    answer.await(20_000);
                } else {
                    answer = Caller.call(method, toJava(call.opt("arguments")));
                }
                System.out.println(method + " -> " + answer);
                for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() == null) continue;
                    Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    showFrames(shown.getWindow().getDecorView());
                    System.out.println("started " + shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView(), new ArrayList<>()));
                }
            }
        } finally {
            fonts.remove();
            StandIns.stop();
        }
    }

    // The user's part in the picker a call opened: the document picker hands back the file or folder at the path,
    // the font list taps the family; null cancels either.
    static void pick(MainActivity main, Object pick, Caller answer) {
        ShadowActivity.IntentForResult request = null;
        shadowOf(Looper.getMainLooper()).idle();
        // A picker shows up here only as a recorded intent or a dialog; it is polled at most 200
        // times, about 50 ms each while nothing was started, and if none appears pick answers
        // nothing.
        for (int i = 0; i < 200 && answer.kind == null && main.activeDialog == null && request == null; i++) {
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next == null) new Caller().await(50);
            else if (next.requestCode >= 0) request = next; // a screen started earlier (code -1) is no picker
        }
        if (request != null) {
            Intent data = null;
            if (pick != null) {
                File file = new File(pick.toString()).getAbsoluteFile();
                data = new Intent().setData(file.isDirectory() ? FolderProvider.tree(file) : Uri.fromFile(file));
            }
            shadowOf(main).receiveResult(request.intent, pick != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (main.activeDialog != null) {
            AlertDialog dialog = main.activeDialog;
            for (int i = 0; pick != null && i < dialog.getListView().getCount(); i++) {
                if (pick.equals(((SystemFontFamily) dialog.getListView().getItemAtPosition(i)).family)) {
                    shadowOf(dialog).clickOnItem(i);
                    return;
                }
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    // The host's renderer: hands each texture view a surface, then reports new frames for three seconds.
    static void showFrames(View root) {
        Map<TextureView, SurfaceTexture> surfaces = new LinkedHashMap<>();
        textureViews(root, surfaces);
        for (Map.Entry<TextureView, SurfaceTexture> e : surfaces.entrySet()) {
            e.getKey().getSurfaceTextureListener().onSurfaceTextureAvailable(e.getValue(), e.getKey().getWidth(), e.getKey().getHeight());
        }
        // Thirty rounds of about 100 ms make the three seconds, and each round reports a new frame
        // to every listener whether or not anything was drawn.
        for (int i = 0; i < 30; i++) {
            new Caller().await(100);
            for (Map.Entry<TextureView, SurfaceTexture> e : surfaces.entrySet()) e.getKey().getSurfaceTextureListener().onSurfaceTextureUpdated(e.getValue());
        }
    }

    static void textureViews(View view, Map<TextureView, SurfaceTexture> out) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) out.put((TextureView) view, new SurfaceTexture(0));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textureViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static Object toJava(Object json) {
        // JSON null becomes Java null, and numbers keep the type org.json parsed, so 3 arrives as
        // an Integer.
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : ((JSONObject) json).keySet()) map.put(key, toJava(((JSONObject) json).opt(key)));
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).opt(i)));
            return list;
        }
        return json;
    }
}
