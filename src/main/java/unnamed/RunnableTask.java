/*
 * Each instance holds a tag and two untyped payloads whose types depend on the tag, and run casts
 * them for that one action. A payload of the wrong type therefore fails with ClassCastException
 * only when the task runs. Several branches first check that their target is still current or
 * alive, because the task may run after the captured state has changed.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.welsano.xvms_mobile.MainActivity;
import pl.welsano.xvms_mobile.PlaybackActivity;
import pl.welsano.xvms_mobile.WidgetConfigActivity;
import pl.welsano.xvms_mobile.WidgetSaveJob;

// Runs one of several small UI and bookkeeping actions, selected by tag.
public final class RunnableTask implements Runnable {
    public final Object first;

    public final Object second;

    /**
     * Values 0 to 13 pick specific actions; any other value clears a WidgetSaveJob's current task.
     */
    public final int tag;

    public RunnableTask(final int tag, final Object first, final Object second) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 0: {
                HikvisionCameraStream player = (HikvisionCameraStream) this.first;
                CameraRequest request = (CameraRequest) this.second;
                // The set removal still happens when the player is null, so a null entry is
                // removed too.
                if (player != null) {
                    player.release();
                }
                LinkedHashSet players = request.players;
                ContextUtils.checkNotNull(players);
                players.remove(player);
                return;
            }
            case 1: {
                ((BinaryFunction) this.first).apply((String) this.second, null);
                return;
            }
            case 2: {
                ((BinaryFunction) this.first).apply(null, (Exception) this.second);
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.first;
                ResultCallback callback = (ResultCallback) this.second;
                // Answers only if the activity still holds this very callback; the callback is
                // cleared first, so it is never completed twice.
                if (activity.fontPickCallback == callback) {
                    activity.fontPickCallback = null;
                    callback.error("FONT", "Nie mo\u017cna odczyta\u0107 czcionek systemowych.", null);
                }
                return;
            }
            case 4: {
                ResultCallback callback = (ResultCallback) this.first;
                Object value = this.second;
                // The value is passed through unchanged, so it may be null.
                callback.success(value);
                return;
            }
            case 5: {
                ResultCallback callback = (ResultCallback) this.first;
                String message = (String) this.second;
                callback.error("XVMS", message, null);
                return;
            }
            case 6: {
                PlaybackActivity activity = (PlaybackActivity) this.first;
                BooleanHolder result = (BooleanHolder) this.second;
                // Skipped after the activity is destroyed; otherwise the button is re-enabled and
                // the toast text follows result.value.
                if (!activity.isDestroyed()) {
                    View photoButton = activity.photoButton;
                    if (photoButton == null) {
                        // throwUninitialized throws. The following throw is never reached.
                        WidgetHelper.throwUninitialized("photoButton");
                        throw null;
                    }
                    photoButton.setEnabled(true);
                    Toast.makeText(activity,
                            result.value ? "Zapisano zdj\u0119cie w Pictures/xVMS"
                            : "Nie mo\u017cna zapisa\u0107 klatki nagrania.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 7: {
                ChannelCell holder = (ChannelCell) this.first;
                CameraGridLayout layout = (CameraGridLayout) this.second;
                // The cell's scale is reapplied before the grid recomputes its focus layout.
                holder.view.reapplyScale();
                layout.applyFocusLayout();
                return;
            }
            case 8: {
                DownloadState session = (DownloadState) this.first;
                CameraGridLayout layout = (CameraGridLayout) this.second;
                // Rebuilds only if the session is still the grid's current one when this runs.
                if (session == layout.session) {
                    layout.rebuildPages(session);
                }
                return;
            }
            case 9: {
                HikvisionCameraStream player = (HikvisionCameraStream) this.first;
                DownloadState session = (DownloadState) this.second;
                // Same as tag 0, but it removes the player from the session's pending set.
                if (player != null) {
                    player.release();
                }
                LinkedHashSet players = session.pending;
                ContextUtils.checkNotNull(players);
                players.remove(player);
                return;
            }
            case 10: {
                AtomicBoolean cancelled = (AtomicBoolean) this.first;
                RecordingCalendarDialog recordingsDialog = (RecordingCalendarDialog) this.second;
                // The failure text is shown only if the load has not been cancelled or replaced
                // and the dialog is still open.
                if (!cancelled.get() && recordingsDialog.dialog.isShowing()) {
                    recordingsDialog.progressBar.setVisibility(View.GONE);
                    recordingsDialog.statusView.setText("Nie pobrano informacji o nagraniach. Dotknij Od\u015bwie\u017c.");
                }
                return;
            }
            case 11: {
                WidgetConfigActivity activity = (WidgetConfigActivity) this.first;
                ArrayList items = (ArrayList) this.second;
                // Results that arrive while the activity is finishing or destroyed are dropped.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.allCameras = items;
                    activity.applyFilter();
                }
                return;
            }
            case 12: {
                Context context = (Context) this.first;
                int[] widgetIds = (int[]) this.second;
                try {
                    WidgetPhotos.captureWidgets(context, widgetIds, CaptureTrigger.WAKE);
                } finally {
                    // This runs in finally, so the ids leave pendingWidgets even if the capture
                    // throws; it locks the shared set while removing them.
                    synchronized (WidgetPhotos.pendingWidgets) {
                        int length = widgetIds.length;
                        for (int i = 0; i < length; i++) {
                            int widgetId = widgetIds[i];
                            WidgetPhotos.pendingWidgets.remove(widgetId);
                        }
                    }
                }
                return;
            }
            case 13: {
                Context job = (WidgetSaveJob) this.first;
                String message = (String) this.second;
                Toast.makeText(job.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                WidgetSaveJob job = (WidgetSaveJob) this.first;
                SaveTask task = (SaveTask) this.second;
                // Clears the task only if it is still the job's current task, so a newer task set
                // in the meantime is kept.
                if (job.currentTask == task) {
                    job.currentTask = null;
                }
                return;
            }
        }
    }
}
