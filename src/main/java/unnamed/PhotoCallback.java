/*
 * Handles two-argument callbacks for a PlayerActivity. Kind 0 switches to a new channel: it resets
 * the crop fields, refreshes the labels, passes the choice to the focused QuadActivity and
 * relayouts the video. Every other kind re-enables the photo button and shows a toast with the
 * snapshot result.
 */
package unnamed;

import android.widget.Toast;

import pl.welsano.xvms_mobile.PlayerActivity;
import pl.welsano.xvms_mobile.QuadActivity;

/**
 * Two-argument callbacks of the player: 0 the pager selected a channel (channel, main stream
 * playing), 1 result of a snapshot (path, error).
 */
public final class PhotoCallback implements BinaryFunction {
    public final PlayerActivity activity;
    public final int kind;

    public PhotoCallback(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object first, Object second) {
        PlayerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // first must be a non-null Integer, since it is unboxed here.
                int channel = (Integer) first;
                activity.channel = channel;
                // The pager has just reset the crop of the new camera.
                activity.zoom = 1.0f;
                // Zoom 1 with both offsets at 0.5 keeps the activity's crop fields in step with
                // the pager's reset.
                activity.offsetX = 0.5f;
                activity.offsetY = 0.5f;
                activity.updateCameraLabels();
                // A null result means no QuadActivity is registered for the focus token, and the
                // selection is not passed on.
                QuadActivity owner = ActivityRegistry.findActivity(activity.currentFocusToken);
                if (owner != null) {
                    owner.selectChannel(channel, activity.mainStream);
                }
                activity.resizeVideo();
                activity.touchAutoHide();
                return kotlin.Unit.INSTANCE;
            }
            // Kind 1 and any other kind other than 0 land here.
            default: {
                activity.photoButton.setEnabled(true);
                // A non-null path shows a saved message that includes the path. Otherwise second
                // must be an Exception, and its message is shown.
                String text = first != null ? "Zapisano zdj\u0119cie w " + first : ((Exception) second).getMessage();
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
