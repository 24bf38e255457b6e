/*
 * Handles a tap in the widget configuration list. The tapped camera's recorder id and channel are
 * saved for this widget id, the widget is updated, and the activity finishes with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import pl.welsano.xvms_mobile.WidgetConfigActivity;

public final class WidgetItemClickListener implements AdapterView.OnItemClickListener {

    public final WidgetConfigActivity activity;
    public final int appWidgetId;

    public WidgetItemClickListener(WidgetConfigActivity activity, int appWidgetId) {
        this.activity = activity;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes filteredCameras, so the adapter has to show that list in the same
        // order.
        CameraItem cam = (CameraItem) activity.filteredCameras.get(position);
        String recorderId = cam.recorderId;
        // Saving comes before updateWidget is called for the same widget id.
        WidgetHelper.saveWidgetChannel(activity, appWidgetId, recorderId, cam.channel);
        WidgetHelper.updateWidget(activity, appWidgetId);
        Intent resultIntent = new Intent().putExtra("appWidgetId", appWidgetId);
        // The host receives the widget id in the "appWidgetId" extra.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        // Finishing after setResult passes the result back to the host.
        activity.finish();
    }
}
