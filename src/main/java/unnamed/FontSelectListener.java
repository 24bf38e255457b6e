/*
 * The chosen filter is compared with the activity's current one by identity. Only a different
 * object updates the button label and the timeline's event mode, then reloads the current date.
 */
package unnamed;

import android.content.DialogInterface;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Kind 1: the timeline filter was chosen; a new one reloads the day at the same position.
 */
public final class FontSelectListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final EnumList items;
    public final PlaybackActivity activity;

    public FontSelectListener(int kind, EnumList items, PlaybackActivity activity) {
        this.kind = kind;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlaybackActivity activity = this.activity;
        EventSearchParams filter = (EventSearchParams) this.items.get(which);
        // The dialog closes even when nothing changes.
        dialog.dismiss();
        if (filter != activity.recordingFilter) {
            activity.recordingFilter = filter;
            activity.cameraButton.setText("Oś: " + filter.label);
            // A filter with a major type switches the timeline to event mode; one without switches
            // it back.
            activity.timeline.setEventMode(filter.majorType != null);
            activity.loadDay(activity.date, true);
        }
    }
}
