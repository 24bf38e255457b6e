// The start's session under Robolectric (the Android host): launches MainActivity with the stand-in recorder,
// delivers the method calls, launches each activity a call starts and prints its visible texts.
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.GraphicsMode;
import pl.welsano.xvms_mobile.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {
    @Test
    public void run() throws Exception {
        StandIns.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity shown = main;
            String calls = System.getProperty("start.calls");
            BufferedReader in = new BufferedReader(calls != null ? new FileReader(calls) : new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                JSONObject call = new JSONObject(line);
                String method = call.getString("method");
                Caller answer = Caller.call(method, toJava(call.opt("arguments")));
                System.out.println(method + " -> " + answer);
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    showFrames(shown.getWindow().getDecorView());
                    System.out.println("started " + shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView(), new ArrayList<>()));
                }
            }
            String png = System.getProperty("start.png");
            if (png != null) {
                View root = shown.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + png);
            }
        } finally {
            StandIns.stop();
        }
    }

    // The host's renderer: hands each texture view a surface, then reports new frames for three seconds.
    static void showFrames(View root) {
        Map<TextureView, SurfaceTexture> surfaces = new LinkedHashMap<>();
        textureViews(root, surfaces);
        for (Map.Entry<TextureView, SurfaceTexture> e : surfaces.entrySet()) {
            e.getKey().getSurfaceTextureListener().onSurfaceTextureAvailable(e.getValue(), e.getKey().getWidth(), e.getKey().getHeight());
        }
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
