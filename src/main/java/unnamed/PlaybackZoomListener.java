package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Receives the video zoom and pan of the playback gestures as CropParams and relayouts the video.
 */
public final class PlaybackZoomListener implements Transformer {
    public final PlaybackActivity activity;
    public final int kind;

    public PlaybackZoomListener(PlaybackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        CropParams crop = (CropParams) value;
        PlaybackActivity activity = this.activity;
        activity.zoom = crop.zoom;
        activity.pivotX = crop.x;
        activity.pivotY = crop.y;
        activity.updateVideoLayout();
        return kotlin.Unit.INSTANCE;
    }
}
