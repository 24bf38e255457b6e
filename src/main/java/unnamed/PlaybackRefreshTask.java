/*
 * Deferred redraw for the playback screen: it clears the activity's pending-redraw flag, then
 * calls startRenderIfReady only under the condition checked in run.
 */
package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackRefreshTask implements Runnable {
    public final PlaybackActivity activity;
    public final PlaybackController controller;
    public final boolean forced;

    public PlaybackRefreshTask(PlaybackActivity playbackActivity, PlaybackController controller, boolean forced) {
        this.activity = playbackActivity;
        this.controller = controller;
        this.forced = forced;
    }

    @Override
    public final void run() {
        PlaybackActivity playbackActivity = this.activity;
        PlaybackController controller = this.controller;
        boolean forced = this.forced;
        // Cleared on every run, including the early return, so the flag is never left set once
        // this task has run.
        playbackActivity.redrawPending = false;
        // Restarts rendering only if the session changed since scheduling, or if forced and the
        // controller's crop is dirty.
        if (controller == playbackActivity.session && (!forced || !controller.cropDirty)) {
            return;
        }
        playbackActivity.startRenderIfReady();
    }
}
