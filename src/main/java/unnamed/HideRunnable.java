package unnamed;

import android.os.SystemClock;

import pl.welsano.xvms_mobile.PlayerActivity;

/**
 * Posted steps of the player: 0 resize the video, 1 auto-hide the controls, 2 return-to-grid
 * timeout, 3 open the floating window, 4 first frame while attaching over the grid, 5 close after
 * the grid took the focus back.
 */
public final class HideRunnable implements Runnable {
    public final PlayerActivity activity;
    public final int kind;

    public HideRunnable(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.resizeVideo();
                return;
            case 1: {
                Long deadline = (Long) activity.autoHide.owner;
                if (deadline == null) {
                    return;
                }
                if (SystemClock.uptimeMillis() < deadline) {
                    activity.scheduleAutoHide();
                    return;
                }
                activity.autoHide.handled = false;
                activity.autoHide.owner = null;
                activity.updateControlsVisibility();
                return;
            }
            case 3:
                activity.openFloatingWindow();
                return;
            case 4:
                // The player becomes opaque and the grid's pager under it is hidden.
                if (!activity.finishing && !activity.isDestroyed()) {
                    activity.pager.setAlpha(1.0f);
                    activity.setBlackout(true);
                }
                return;
            default:
                activity.closeActivity(true);
                return;
        }
    }
}
