/*
 * A mode-0 task sends the command and posts its outcome to the activity's handler. On success it
 * posts a mode-1 copy, on failure an error task, and in every case a PlaybackActivityTask(0)
 * afterwards. The mode-1 copy then updates the activity's speed state on the UI thread. The two
 * constructors differ only in argument order, and that order alone sets the mode.
 */
package unnamed;

import android.os.Handler;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Mode 0 (worker) sends the speed command: 7 (normal) for speed 1, else 5 (twice as fast). Mode 1
 * (UI thread) applies the new speed if the request is still current.
 */
public final class SpeedChangeTask implements Runnable {
    public final int mode;
    public final PlaybackController controller;
    public final int speed;
    public final PlaybackActivity activity;
    public final int token;

    public SpeedChangeTask(PlaybackController controller, int speed, PlaybackActivity activity, int token) {
        this.mode = 0;
        this.controller = controller;
        this.speed = speed;
        this.activity = activity;
        this.token = token;
    }

    /**
     * Putting the activity first selects mode 1; the worker constructor takes the controller
     * first.
     */
    public SpeedChangeTask(PlaybackActivity activity, PlaybackController controller, int token, int speed) {
        this.mode = 1;
        this.controller = controller;
        this.speed = speed;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void run() {
        PlaybackActivity activity = this.activity;
        PlaybackController controller = this.controller;
        switch (this.mode) {
            case 0:
                Handler handler = activity.handler;
                try {
                    controller.control(this.speed == 1 ? 7 : 5);
                    handler.post(new SpeedChangeTask(activity, controller, this.token, this.speed));
                } catch (Exception e) {
                    handler.post(new PlaybackErrorTask(activity, controller, e, 0));
                } finally {
                    // Posted in finally, so it is queued after the success or error task on the
                    // same handler whether control returned or threw.
                    handler.post(new PlaybackActivityTask(activity, 0));
                }
                return;
            default:
                // The speed is applied only if the activity still uses this controller and no
                // later seek changed seekGeneration; otherwise the late result is dropped.
                if (activity.session == controller && this.token == activity.seekGeneration) {
                    activity.playbackSpeed = this.speed;
                    // The label is the number followed by ×, so speed 2 shows as 2×.
                    activity.speedButton.setText(this.speed + "×");
                }
        }
    }
}
