/*
 * Runnable with two modes fixed by which constructor built it. A mode 0 task asks the controller
 * to pause or resume, then posts onto the activity's handler a mode 1 task on success or an error
 * task on failure, and an activity task in either case. A mode 1 task applies the new paused state
 * and button label only if the activity still holds the same controller and the same seek
 * generation, so results of older requests are dropped.
 */
package unnamed;

import android.os.Handler;
import android.widget.TextView;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackTask implements Runnable {

    /**
     * 0 for the control request, 1 for applying its result; any value other than 0 takes the
     * applying branch.
     */
    public final int mode;

    public final PlaybackController source;

    public final boolean pause;

    public final PlaybackActivity activity;

    /**
     * Seek generation captured when the request was made, carried into the mode 1 task for the
     * staleness check.
     */
    public final int token;

    public PlaybackTask(PlaybackController playbackController, boolean pause, PlaybackActivity playbackActivity, int token) {
        this.mode = 0;
        this.source = playbackController;
        this.pause = pause;
        this.activity = playbackActivity;
        this.token = token;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                PlaybackController controller = this.source;
                boolean pause = this.pause;
                PlaybackActivity owner = this.activity;
                Handler handler = owner.handler;
                int requestToken = this.token;
                try {
                    try {
                        // Sends 3 to pause when the flag is set and 4 to resume otherwise. On
                        // success, the flag is posted back as the new paused state in a mode 1 task.
                        controller.control(pause ? 3 : 4);
                        handler.post(new PlaybackTask(owner, controller, requestToken, pause));
                    } catch (Exception exception) {
                        handler.post(new PlaybackErrorTask(owner, controller, exception, 1));
                    }
                    return;
                } finally {
                    // Posted whether control succeeded or threw, after the success or error task.
                    handler.post(new PlaybackActivityTask(owner, 2));
                }
            default:
                PlaybackActivity target = this.activity;
                PlaybackController targetController = this.source;
                int targetToken = this.token;
                boolean newPaused = this.pause;
                // A mismatch means the session was replaced or a newer request began, so the
                // result is ignored.
                if (target.session == targetController && targetToken == target.seekGeneration) {
                    target.paused = newPaused;
                    TextView textView = target.pauseButton;
                    if (textView == null) {
                        // pauseButton must be set before a result arrives; otherwise
                        // throwUninitialized is called and throw null ends the method.
                        WidgetHelper.throwUninitialized("pauseButton");
                        throw null;
                    }
                    // The label offers Play while paused and Pauza while playing.
                    textView.setText(newPaused ? "Play" : "Pauza");
                    return;
                }
                return;
        }
    }

    public PlaybackTask(PlaybackActivity playbackActivity, PlaybackController playbackController, int token, boolean pause) {
        this.mode = 1;
        this.activity = playbackActivity;
        this.source = playbackController;
        this.token = token;
        this.pause = pause;
    }
}
