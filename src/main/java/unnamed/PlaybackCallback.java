/*
 * Routes callbacks from the playback screen into PlaybackActivity through one Transformer class,
 * with the job picked by type. Types 0 and 3 react to a new surface: they pass it to the SDK when
 * a playback handle exists, set cropDirty and relayout the video, and type 3 also applies a stored
 * seek. Type 1 returns a scale for a zoom value, type 2 loads a day, type 4 updates the clock, and
 * other types seek. Every branch except type 1 returns kotlin Unit.
 */
package unnamed;

import android.view.SurfaceHolder;

import java.time.LocalDate;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackCallback implements Transformer {
    public final int type;
    public final PlaybackActivity activity;

    public PlaybackCallback(PlaybackActivity playbackActivity, int type) {
        this.type = type;
        this.activity = playbackActivity;
    }

    @Override
    public final Object transform(Object value) {
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        PlaybackActivity playbackActivity = this.activity;
        switch (this.type) {
            case 0:
                SurfaceHolder surfaceHolder = (SurfaceHolder) value;
                PlaybackController playbackController = playbackActivity.session;
                if (playbackController != null) {
                    // A negative handle means no playback is open, so the SDK only hears about the
                    // new surface when there is a handle. cropDirty is set either way.
                    if (playbackController.playbackHandle >= 0) {
                        RecorderConfigManager.INSTANCE.getSdk().NET_DVR_PlayBackSurfaceChanged(playbackController.playbackHandle, 0, surfaceHolder);
                    }
                    playbackController.cropDirty = true;
                }
                playbackActivity.updateVideoLayout();
                return unitValue;
            case 1:
                // The cast expects a Float here, a SurfaceHolder in types 0 and 3, a LocalDate in
                // type 2 and an Integer in the rest; a value of another class throws
                // ClassCastException.
                float zoom = ((Float) value).floatValue();
                return playbackActivity.computeScale(zoom);
            case 2:
                LocalDate localDate = (LocalDate) value;
                playbackActivity.loadDay(localDate, false);
                return unitValue;
            case 3:
                SurfaceHolder holder = (SurfaceHolder) value;
                PlaybackController controller = playbackActivity.session;
                if (controller != null) {
                    if (controller.playbackHandle >= 0) {
                        RecorderConfigManager.INSTANCE.getSdk().NET_DVR_PlayBackSurfaceChanged(controller.playbackHandle, 0, holder);
                    }
                    controller.cropDirty = true;
                }
                playbackActivity.updateVideoLayout();
                // The field is cleared before seekTo, so a stored seek runs once; a stored 90
                // becomes seekTo(90, true) here.
                Number pendingSeek = playbackActivity.pendingSeek;
                if (pendingSeek != null) {
                    int second = pendingSeek.intValue();
                    playbackActivity.pendingSeek = null;
                    playbackActivity.seekTo(second, true);
                }
                return unitValue;
            case 4:
                int clockSecond = ((Integer) value).intValue();
                playbackActivity.updateClock(clockSecond);
                return unitValue;
            default:
                int seekSecond = ((Integer) value).intValue();
                // Unlike the stored seek in type 3, this passes false as seekTo's second argument.
                playbackActivity.seekTo(seekSecond, false);
                return unitValue;
        }
    }
}
