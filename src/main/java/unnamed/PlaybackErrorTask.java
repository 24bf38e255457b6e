/*
 * Posted after a speed or pause/resume request fails. It shows the exception's message, or a
 * fallback chosen by kind, unless the controller that made the request is no longer the activity's
 * session.
 */
package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Shows a failed control request of the current session: kind 0 speed, kind 1 pause or resume.
 */
public final class PlaybackErrorTask implements Runnable {
    public final PlaybackActivity activity;
    public final PlaybackController controller;
    public final Exception error;
    public final int kind;

    public PlaybackErrorTask(PlaybackActivity activity, PlaybackController controller, Exception error, int kind) {
        this.activity = activity;
        this.controller = controller;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A controller replaced by a newer session has nothing to report, so its late errors are
        // dropped silently.
        if (this.activity.session != this.controller) return;
        String fallback = this.kind == 0 ? "Nie można zmienić prędkości odtwarzania." : "Nie można wstrzymać ani wznowić nagrania.";
        this.activity.setStatus(PlaybackActivity.errorMessage(this.error, fallback));
    }
}
