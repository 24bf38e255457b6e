package unnamed;

import android.view.View;

import pl.welsano.xvms_mobile.PlayerActivity;

/**
 * Header arrow of the player: moves to the previous (-1) or next (+1) camera.
 */
public final class IconClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int direction;

    public IconClickListener(PlayerActivity activity, int direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public final void onClick(View view) {
        activity.seekCamera(direction);
    }
}
