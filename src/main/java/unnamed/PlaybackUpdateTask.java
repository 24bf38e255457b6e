/*
 * Posted from a playback controller between login attempts, to show a retry notice while that
 * controller is still current and open.
 */
package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Tells the user that a login attempt failed and another follows.
 */
public final class PlaybackUpdateTask implements Runnable {
    public final PlaybackActivity activity;
    public final PlaybackController controller;

    public PlaybackUpdateTask(PlaybackActivity activity, PlaybackController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Both tests must hold, so a notice from a replaced or closed controller never overwrites
        // the status of the session that follows it.
        if (this.activity.session == this.controller && !this.controller.closed.get()) {
            this.activity.setStatus("Brak połączenia z rejestratorem – ponawiam…");
        }
    }
}
