package unnamed;

import android.content.DialogInterface;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Kind 1: a row of the recordings list was tapped; rows match the indexes of recordings.
 */
public final class PlaybackDialogListener implements DialogInterface.OnClickListener {
    public final PlaybackActivity activity;
    public final int kind;

    public PlaybackDialogListener(PlaybackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.seekTo(((TimeRange) this.activity.recordings.get(which)).start.toLocalTime().toSecondOfDay(), true);
    }
}
