package unnamed;

import pl.welsano.xvms_mobile.QuadActivity;

/**
 * End of a pinch in the grid (kind 2): spreading two fingers on a tile opens that camera; the
 * gesture state is then reset, since the grid itself does not zoom.
 */
public final class ActivityCallback implements Transformer {
    public final QuadActivity activity;
    public final int kind;

    public ActivityCallback(QuadActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        CropParams crop = (CropParams) value;
        if (crop.zoom >= 1.25f) {
            new QuadActivityAction(activity, 4).invoke();
        }
        activity.gestures.handleAction();
        return kotlin.Unit.INSTANCE;
    }
}
