package unnamed;

import pl.welsano.xvms_mobile.PlayerActivity;

/**
 * Pinch and pan of the player (0 during the gesture, 1 at its end): keeps the crop and applies it
 * to the current camera.
 */
public final class SelectionListener implements Transformer {
    public final PlayerActivity activity;
    public final int kind;

    public SelectionListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        PlayerActivity activity = this.activity;
        CropParams crop = (CropParams) value;
        activity.zoom = crop.zoom;
        activity.offsetX = crop.x;
        activity.offsetY = crop.y;
        activity.pager.setTransform(crop.zoom, crop.x, crop.y, activity.computeVideoScale(crop.zoom));
        activity.resizeVideo();
        activity.touchAutoHide();
        return kotlin.Unit.INSTANCE;
    }
}
