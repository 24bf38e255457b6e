package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackRefreshTask implements Runnable {
    public final PlaybackActivity activity;
    public final PlaybackController track;
    public final boolean forced;

    public PlaybackRefreshTask(PlaybackActivity playbackActivity, PlaybackController defaultController, boolean z) {
        this.activity = playbackActivity;
        this.track = defaultController;
        this.forced = z;
    }

    @Override
    public final void run() {
        PlaybackActivity playbackActivity = this.activity;
        PlaybackController defaultController = this.track;
        boolean bl = this.forced;
        // Cleared first so a new redraw can be scheduled even when this one returns early.
        playbackActivity.redrawPending = false;
        // Restarts rendering only if the session changed since scheduling, or if forced and the
        // controller's crop is dirty.
        if (defaultController == playbackActivity.session && (!bl || !defaultController.cropDirty)) {
            return;
        }
        playbackActivity.startRenderIfReady();
    }
}
