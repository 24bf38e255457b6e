/*
 * Runs one deferred step chosen by kind and casts target to the type that step expects, so a
 * mismatched target throws ClassCastException. Kinds 3 and 8 follow the same shape: release each
 * stream, empty the list, then log out through the SDK if an id is held. Kind 7 turns zero resumed
 * or started counts into pause and stop events. Any kind not matched, 9 included, falls to the
 * grid relayout.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Deferred work selected by kind: 1 runs a callback, 3 and 8 end the shared login of a pager
 * playlist or a grid session after its streams, 6 closes a playback session, 7 sends the process
 * pause/stop, 9 relayouts the grid.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((Callback) this.target).invoke();
                return;
            case 3: {
                CameraRequest request = (CameraRequest) this.target;
                // Releases from a copy of the list, so the loop does not depend on the list
                // staying unchanged while release runs.
                for (Object player : new ArrayList(request.players)) {
                    ((HikvisionCameraStream) player).release();
                }
                request.players.clear();
                // A negative id means no login is held. Resetting it to -1 after logging out means
                // a repeated run skips the logout.
                if (request.loginId >= 0) {
                    RecorderConfigManager.INSTANCE.getSdk().NET_DVR_Logout_V30(request.loginId);
                    request.loginId = -1;
                }
                return;
            }
            case 6:
                ((PlaybackController) this.target).close();
                return;
            case 7: {
                ProcessLifecycle lifecycle = (ProcessLifecycle) this.target;
                // No activity is resumed, so the pause event goes out, and firstResume records
                // that it has been sent.
                if (lifecycle.resumedCount == 0) {
                    lifecycle.firstResume = true;
                    lifecycle.registry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                // The stop event is sent only after a pause has been recorded. If a run finds
                // resumedCount 0 and startedCount 0, it sends ON_PAUSE and then ON_STOP in that
                // order.
                if (lifecycle.startedCount == 0 && lifecycle.firstResume) {
                    lifecycle.registry.handleEvent(LifecycleEvent.ON_STOP);
                    lifecycle.pauseDispatched = true;
                }
                return;
            }
            case 8: {
                DownloadState state = (DownloadState) this.target;
                for (Object player : new ArrayList(state.pending)) {
                    ((HikvisionCameraStream) player).release();
                }
                state.pending.clear();
                // Same guard as kind 3: -1 marks that there is no session to log out of.
                if (state.userId >= 0) {
                    RecorderConfigManager.INSTANCE.getSdk().NET_DVR_Logout_V30(state.userId);
                    state.userId = -1;
                }
                return;
            }
            default:
                ((CameraGridLayout) this.target).applyFocusLayout();
        }
    }
}
