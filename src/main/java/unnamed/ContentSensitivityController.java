/*
 * Reads and changes the content sensitivity of one view, found by id in the held activity, on API
 * 35 and later. On older devices reads report not sensitive and writes only log a message. The
 * constructor stores itself in host.controller. Both accessors throw IllegalArgumentException when
 * the id matches no view.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class ContentSensitivityController {
    public Activity activity;
    public final ContentSensitivityHost host;
    public final int viewId;

    public final int getContentSensitivity() {
        // Below API 35 the view is not queried and "not sensitive" is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Activity activity = this.activity;
            int viewId = this.viewId;
            // The view is looked up again on every call rather than kept, so null here means the
            // id is absent from the activity's current hierarchy.
            View view = activity.findViewById(viewId);
            if (view == null) {
                throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
            }
            return view.getContentSensitivity();
        }
        return View.CONTENT_SENSITIVITY_NOT_SENSITIVE;
    }

    public final void setContentSensitivity(int sensitivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Activity activity = this.activity;
            int viewId = this.viewId;
            View view = activity.findViewById(viewId);
            if (view == null) {
                throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
            }
            // Setting and invalidating only when the value differs avoids a redraw when the same
            // sensitivity is set twice.
            if (view.getContentSensitivity() != sensitivity) {
                view.setContentSensitivity(sensitivity);
                view.invalidate();
                return;
            }
            return;
        }
        AppLog.log("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
    }

    public ContentSensitivityController(int viewId, BaseActivity activity, ContentSensitivityHost host) {
        this.activity = activity;
        this.viewId = viewId;
        this.host = host;
        host.controller = this;
    }
}
