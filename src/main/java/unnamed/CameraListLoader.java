/*
 * Loads the camera list for the widget configuration screen from the stored recorder configuration
 * and reports the outcome on the UI thread. One Runnable class covers two jobs chosen by type.
 * Type 0 parses the list and hands it on, and any other type shows a failure message. Type 0 sends
 * its result through runOnUiThread, or on any exception sends a type 1 instance, so the view
 * updates happen on the UI thread.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.WidgetConfigActivity;

public final class CameraListLoader implements Runnable {
    public final int type;
    public final WidgetConfigActivity activity;

    public CameraListLoader(WidgetConfigActivity widgetConfigActivity, int type) {
        this.type = type;
        this.activity = widgetConfigActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final WidgetConfigActivity widgetConfigActivity = this.activity;
        // Only type 0 parses; every other value takes the failure path.
        switch (this.type) {
            case 0:
                try {
                    String storedConfig = RecorderConfigManager.INSTANCE.loadStoredConfig(widgetConfigActivity);
                    JSONArray recorders = new JSONArray(storedConfig);
                    final ArrayList cameras = new ArrayList();
                    int length = recorders.length();
                    // Each recorder adds one item per entry in its cameras array, so recorders
                    // with 3 and 2 cameras give 5 items in file order; a recorder without that
                    // array adds none.
                    for (int i = 0; i < length; i++) {
                        JSONObject recorder = recorders.getJSONObject(i);
                        JSONArray recorderCameras = recorder.optJSONArray("cameras");
                        if (recorderCameras != null) {
                            int cameraCount = recorderCameras.length();
                            for (int j = 0; j < cameraCount; j++) {
                                JSONObject camera = recorderCameras.getJSONObject(j);
                                // A missing recorder id or camera channel throws and sends the
                                // whole list to the failure path, while a missing name becomes an
                                // empty string through optString.
                                cameras.add(new CameraItem(recorder.getString("id"), camera.optString("name"), camera.getInt("channel"), recorder.optString("name")));
                            }
                        }
                    }
                    widgetConfigActivity.runOnUiThread(new RunnableTask(11, widgetConfigActivity, cameras));
                    return;
                } catch (Exception e) {
                    // Any load or parse failure, including text that is not a JSON array, comes
                    // back into this class as type 1 on the UI thread.
                    widgetConfigActivity.runOnUiThread(new CameraListLoader(widgetConfigActivity, 1));
                    return;
                }
            default:
                // Views of an activity destroyed before this post ran are left alone.
                if (widgetConfigActivity.isDestroyed()) {
                    return;
                }
                // The counter is cleared, and the empty-list label shows the error message in
                // place of a list.
                widgetConfigActivity.counter.setText("");
                widgetConfigActivity.empty.setText("Nie można odczytać listy kamer.");
                return;
        }
    }
}
