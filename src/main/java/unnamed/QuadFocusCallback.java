/*
 * Runs after a tile's zoom animation and opens QuadPlayerActivity for that tile's channel. It
 * passes the same recorder extra, the main flag and the focus token, and only does so while the
 * grid is not stopped and the token is still current.
 */
package unnamed;

import android.content.Intent;

import pl.welsano.xvms_mobile.QuadActivity;
import pl.welsano.xvms_mobile.QuadPlayerActivity;

/**
 * The tapped tile has zoomed to full screen: open its camera in a player that stays a focus of
 * this grid.
 */
public final class QuadFocusCallback implements Callback {
    public final QuadActivity activity;
    public final String token;
    public final int channel;

    public QuadFocusCallback(QuadActivity activity, String token, int channel) {
        this.activity = activity;
        this.token = token;
        this.channel = channel;
    }

    @Override
    public final Object invoke() {
        QuadActivity activity = this.activity;
        // A stopped grid or a newer token means the zoom is stale, so no player is opened.
        if (activity.stopped || !token.equals(activity.currentToken)) {
            return kotlin.Unit.INSTANCE;
        }
        // Set before the new activity starts, so the grid's own exit handling can tell this exit
        // was planned.
        activity.exitHandled = true;
        activity.startActivity(new Intent(activity, QuadPlayerActivity.class)
                .putExtra("recorder", activity.getIntent().getStringExtra("recorder"))
                .putExtra("channel", channel)
                .putExtra("main", activity.main)
                .putExtra("quadFocusToken", token));
        // Zero animations on both sides, so the zoomed tile is replaced by the player with no
        // visible transition.
        activity.overridePendingTransition(0, 0);
        return kotlin.Unit.INSTANCE;
    }
}
