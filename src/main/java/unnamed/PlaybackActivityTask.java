package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Re-enables a control button once its request has finished: kind 0 speed, kind 2 pause.
 */
public final class PlaybackActivityTask implements Runnable {
    public final PlaybackActivity activity;
    public final int kind;

    public PlaybackActivityTask(PlaybackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.speedButton.setEnabled(true);
                return;
            default:
                this.activity.pauseButton.setEnabled(true);
        }
    }
}
