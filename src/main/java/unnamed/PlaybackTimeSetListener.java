/*
 * Converts a picked time of day into seconds since midnight and seeks the playback activity to
 * that point.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PlaybackActivity activity;

    public PlaybackTimeSetListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // For example, 13:05 gives 13*3600 + 5*60 = 47100 seconds.
        this.activity.seekTo((minute * 60) + (hourOfDay * 3600), true);
    }
}
