/*
 * Runs in two phases on two threads, both tagged with a seek id and its controller. The kind 0
 * constructor makes the worker task, which starts playback of the start to end window on the
 * surface. On success it posts a PlaybackRunnable to the UI handler. On failure it posts a kind 1
 * copy of itself carrying the exception. Both phases give up unless the activity still holds the
 * same session and seek generation.
 */
package unnamed;

import android.view.SurfaceHolder;

import java.time.LocalDateTime;

import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Kind 0 (playback worker) opens the playback of a seek; kind 1 (UI thread) shows its failure.
 */
public final class PictureLoadTask implements Runnable {
    public final int kind;
    public final int seekId;
    public final PlaybackActivity activity;
    public final PlaybackController controller;
    public final LocalDateTime start;
    public final LocalDateTime end;
    public final SurfaceHolder holder;
    public final Exception error;

    /**
     * Worker phase: carries the window and surface, no error.
     */
    public PictureLoadTask(int seekId, PlaybackActivity activity, PlaybackController controller, LocalDateTime start, LocalDateTime end, SurfaceHolder holder) {
        this.kind = 0;
        this.seekId = seekId;
        this.activity = activity;
        this.controller = controller;
        this.start = start;
        this.end = end;
        this.holder = holder;
        this.error = null;
    }

    /**
     * UI phase: carries only the failure; the window and surface are not needed to report it.
     */
    public PictureLoadTask(PlaybackActivity activity, PlaybackController controller, int seekId, Exception error) {
        this.kind = 1;
        this.seekId = seekId;
        this.activity = activity;
        this.controller = controller;
        this.start = null;
        this.end = null;
        this.holder = null;
        this.error = error;
    }

    @Override
    public final void run() {
        PlaybackActivity activity = this.activity;
        PlaybackController controller = this.controller;
        int seekId = this.seekId;
        switch (this.kind) {
            case 0:
                // A newer seek or session makes this one stale.
                if (activity.session != controller || seekId != activity.seekGeneration) return;
                try {
                    controller.startPlayback(this.start, this.end, this.holder);
                    // startPlayback returns quietly, with no handle, when closed or without a valid surface.
                    if (controller.playbackHandle >= 0) activity.handler.post(new PlaybackRunnable(seekId, activity, controller));
                } catch (Exception e) {
                    activity.handler.post(new PictureLoadTask(activity, controller, seekId, e));
                }
                return;
            case 1:
                // Checked again on the UI thread because a newer seek or session may have begun
                // while the failure was being posted.
                if (activity.session != controller || seekId != activity.seekGeneration) return;
                // Clears the seek flag before showing the message, so the failed seek no longer
                // counts as in progress.
                activity.seekActive = false;
                activity.setStatus(PlaybackActivity.errorMessage(this.error, "Nie można odtworzyć nagrania."));
        }
    }
}
