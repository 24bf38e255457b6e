/*
 * Adapts the activity's filteredCameras list to a list view: count, items and ids are read
 * straight from that list on every call, so the rows show whatever it holds when the view asks.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welsano.xvms_mobile.WidgetConfigActivity;

/** Rows of WidgetConfigActivity's camera list: the camera name over its recorder and channel. */
public final class CameraAdapter extends BaseAdapter {
    public final WidgetConfigActivity activity;

    public CameraAdapter(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.filteredCameras.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.filteredCameras.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id names the same camera only until the filter
        // changes the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be one built below, with the name label at child 0 and the
        // detail label at child 1; the casts rely on that layout.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(activity.dpToPx(4), activity.dpToPx(12), activity.dpToPx(4), activity.dpToPx(12));
            row.addView(WidgetConfigActivity.createLabel(activity, "", 16));
            TextView detail = WidgetConfigActivity.createLabel(activity, "", 13);
            detail.setTextColor(0xff888888);
            row.addView(detail);
        }
        CameraItem camera = (CameraItem) getItem(position);
        ((TextView) row.getChildAt(0)).setText(camera.name);
        ((TextView) row.getChildAt(1)).setText(camera.recorderName + " \u00b7 kana\u0142 " + camera.channel);
        return row;
    }
}
