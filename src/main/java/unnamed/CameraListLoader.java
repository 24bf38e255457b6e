package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.WidgetConfigActivity;

/**
 * Type 0 parses the stored recorder config and hands the camera list to the UI thread. Any other
 * type shows the load-failure message.
 */
public final class CameraListLoader implements Runnable {
    public final int type;
    public final WidgetConfigActivity activity;

    public CameraListLoader(WidgetConfigActivity widgetConfigActivity, int i) {
        this.type = i;
        this.activity = widgetConfigActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        final WidgetConfigActivity widgetConfigActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = WidgetConfigActivity.invalidWidgetId;
                try {
                    String loadStoredConfig = RecorderConfigManager.INSTANCE.loadStoredConfig(widgetConfigActivity);
                    JSONArray jSONArray = new JSONArray(loadStoredConfig);
                    final ArrayList arrayList = new ArrayList();
                    int length = jSONArray.length();
                    // Each recorder adds one CameraItem per camera, tagged with the recorder's id
                    // and name. Recorders without a "cameras" array add nothing, and a missing
                    // "id" or "channel" throws and ends the load.
                    for (int i3 = 0; i3 < length; i3++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i3);
                        JSONArray optJSONArray = jSONObject.optJSONArray("cameras");
                        if (optJSONArray != null) {
                            int length2 = optJSONArray.length();
                            for (int i4 = 0; i4 < length2; i4++) {
                                JSONObject jSONObject2 = optJSONArray.getJSONObject(i4);
                                arrayList.add(new CameraItem(jSONObject.getString("id"), jSONObject2.optString("name"), jSONObject2.getInt("channel"), jSONObject.optString("name")));
                            }
                        }
                    }
                    widgetConfigActivity.runOnUiThread(new RunnableTask(11, widgetConfigActivity, arrayList));
                    return;
                } catch (Exception e) {
                    widgetConfigActivity.runOnUiThread(new CameraListLoader(widgetConfigActivity, 1));
                    return;
                }
            default:
                int i5 = WidgetConfigActivity.invalidWidgetId;
                // This runs later from the UI queue, by which time the activity may already be
                // destroyed.
                if (widgetConfigActivity.isDestroyed()) {
                    return;
                }
                widgetConfigActivity.counter.setText("");
                widgetConfigActivity.empty.setText("Nie można odczytać listy kamer.");
                return;
        }
    }
}
