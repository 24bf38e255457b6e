/*
 * Once started, it reposts itself every 1000 ms on the activity's handler, even when it skips the
 * poll, so it keeps running until it is removed from that handler.
 */
package unnamed;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Once a second, queues one position poll while playback runs; the poll's result clears hasLoaded.
 */
public final class ClockUpdater implements Runnable {
    public final PlaybackActivity activity;

    public ClockUpdater(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlaybackActivity activity = this.activity;
        PlaybackController session = activity.session;
        // hasLoaded keeps at most one poll in flight; the other checks skip polling before start,
        // without a surface, or during a seek.
        if (activity.started && session != null && activity.surfaceReady && !activity.seekActive && !activity.hasLoaded) {
            activity.hasLoaded = true;
            activity.executor.execute(new PlaybackRunnable(session, activity, activity.seekGeneration));
        }
        activity.handler.postDelayed(this, 1000L);
    }
}
