package unnamed;

import android.view.SurfaceHolder;

import java.time.LocalDate;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Behaviour depends on type, and each case casts the argument differently (SurfaceHolder, Float,
 * LocalDate or Integer), so a mismatched argument throws ClassCastException.
 */
public final class PlaybackCallback implements Transformer {
    public final int type;
    public final PlaybackActivity activity;

    public PlaybackCallback(PlaybackActivity playbackActivity, int i) {
        this.type = i;
        this.activity = playbackActivity;
    }

    @Override
    public final Object transform(Object obj) {
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        PlaybackActivity playbackActivity = this.activity;
        switch (this.type) {
            case 0:
                SurfaceHolder surfaceHolder = (SurfaceHolder) obj;
                int i = PlaybackActivity.ZERO_VALUE;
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
                float floatValue = ((Float) obj).floatValue();
                int i2 = PlaybackActivity.ZERO_VALUE;
                return playbackActivity.computeScale(floatValue);
            case 2:
                LocalDate localDate = (LocalDate) obj;
                int i3 = PlaybackActivity.ZERO_VALUE;
                playbackActivity.loadDay(localDate, false);
                return unitValue;
            case 3:
                SurfaceHolder surfaceHolder2 = (SurfaceHolder) obj;
                int i4 = PlaybackActivity.ZERO_VALUE;
                PlaybackController playbackController2 = playbackActivity.session;
                if (playbackController2 != null) {
                    if (playbackController2.playbackHandle >= 0) {
                        RecorderConfigManager.INSTANCE.getSdk().NET_DVR_PlayBackSurfaceChanged(playbackController2.playbackHandle, 0, surfaceHolder2);
                    }
                    playbackController2.cropDirty = true;
                }
                playbackActivity.updateVideoLayout();
                // pendingSeek is cleared before seekTo, so it is applied once and not repeated on
                // the next surface change.
                Number num = playbackActivity.pendingSeek;
                if (num != null) {
                    int intValue = num.intValue();
                    playbackActivity.pendingSeek = null;
                    playbackActivity.seekTo(intValue, true);
                }
                return unitValue;
            case 4:
                int intValue2 = ((Integer) obj).intValue();
                int i5 = PlaybackActivity.ZERO_VALUE;
                playbackActivity.updateClock(intValue2);
                return unitValue;
            // Types 5 and above seek with false, while the pending seek in case 3 passes true.
            default:
                int intValue3 = ((Integer) obj).intValue();
                int i6 = PlaybackActivity.ZERO_VALUE;
                playbackActivity.seekTo(intValue3, false);
                return unitValue;
        }
    }
}
