/*
 * Routes the player's one-argument callbacks by kind. Kinds 0, 1 and 3 act on the activity or its
 * VideoPager and return Unit. Kind 2 passes the stretch to the activity and returns the scale it
 * computes. Each callback unboxes the value type its kind expects, so the wrong kind for a value
 * fails with a cast error.
 */
package unnamed;

import pl.welsano.xvms_mobile.PlayerActivity;

/**
 * One-argument callbacks of the player: 0 pager error, 1 horizontal drag, 2 vertical stretch for a
 * zoom, 3 end of a drag.
 */
public final class PlayerErrorListener implements Transformer {
    public final PlayerActivity activity;
    public final int kind;

    public PlayerErrorListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        PlayerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                String message = ((Exception) value).getMessage();
                // An exception without a message falls back to a fixed connection error text.
                activity.stateText.setText(message != null ? message : "Nie mo\u017cna po\u0142\u0105czy\u0107 z kamer\u0105.");
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                float offset = (Float) value;
                VideoPager pager = activity.pager;
                // Drag offsets are ignored while the pager is animating a slide, so a finger
                // cannot fight the animation.
                if (pager.animator == null) {
                    pager.pageOffset = offset;
                    pager.onScroll(offset);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2:
                // The only kind whose return value matters: the caller receives the computed scale
                // instead of Unit.
                return activity.computeVideoScale((Float) value);
            default: {
                int direction = (Integer) value;
                // A non-zero direction means the drag went far enough to switch camera, in the
                // direction's sign.
                if (direction != 0) {
                    activity.seekCamera(direction);
                } else {
                    // Settles a partial drag back to the current camera.
                    activity.pager.slide(activity.pager.lastDirection, false);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
