/*
 * Carries out one numbered UI action against the PlaybackActivity it holds, reading and changing
 * that activity's fields directly. Day navigation goes through loadDay, and time jumps go through
 * seekTo with second-of-day values between 0 and 86399. Speed and pause changes disable their
 * button and then hand a task to the activity's executor, along with the seekGeneration read at
 * click time. The other branches open dialogs, scroll the timeline, take snapshots or leave the
 * screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Objects;

import pl.welsano.xvms_mobile.PlaybackActivity;
import pl.welsano.xvms_mobile.PlayerActivity;

/** Runs one of the playback screen's UI actions, selected by {@code action}. */
public final class PlaybackAction implements Callback {

    /**
     * Values 0 to 16 each have their own case; any other value falls to default, which is the
     * 30-second forward jump.
     */
    public final int action;
    public final PlaybackActivity activity;

    public PlaybackAction(PlaybackActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Every branch returns kotlin.Unit.INSTANCE, so callers get no result from the action.
     */
    @Override
    public final Object invoke() {
        int action = this.action;
        PlaybackActivity activity = this.activity;
        switch (action) {
            case 0: {
                PlaybackController controller = activity.session;
                // A session and a ready surface are both needed; otherwise the click does nothing.
                if (controller != null && activity.surfaceReady) {
                    // Double the speed, falling back to normal speed after 8x
                    int speed = 1;
                    // Speeds below 8 are doubled and 8 or more resets to 1: 1 becomes 2, 4 becomes
                    // 8, and 8 becomes 1.
                    if (activity.playbackSpeed < 8) {
                        speed = activity.playbackSpeed * 2;
                    }
                    // The generation is read here on the UI thread, so the queued task receives
                    // the value current at click time rather than a later one.
                    int seekGeneration = activity.seekGeneration;
                    // Disabled before the task is queued, so repeated clicks cannot queue further
                    // changes until the button is enabled again.
                    activity.speedButton.setEnabled(false);
                    activity.executor.execute(new SpeedChangeTask(controller, speed, activity, seekGeneration));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                activity.takeSnapshot();
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                // Lists the available recordings of the day
                DateTimeFormatter formatter = activity.timeFormatter;
                // With no recordings, no dialog is built and only the status is set.
                if (activity.recordings.isEmpty()) {
                    activity.setStatus("");
                } else {
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity).setTitle("Dostępne nagrania");
                    int n = activity.recordings.size();
                    String[] itemStrings = new String[n];
                    // Items keep the order of recordings, so a clicked position is also the index
                    // into that list; each reads "start - end" in the activity's formatter.
                    for (int index = 0; index < n; index++) {
                        TimeRange range = (TimeRange) activity.recordings.get(index);
                        itemStrings[index] = range.start.format(formatter) + " - " + range.end.format(formatter);
                    }
                    adb.setItems(itemStrings, new PlaybackDialogListener(activity, 1));
                    adb.setNegativeButton("Zamknij", null);
                    adb.show();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                // Scroll the timeline back by half of the visible range
                PlaybackTimelineView timeline = activity.timeline;
                // The window start is bounded by 0 and 86400 minus the visible range. For example,
                // start 1000 with range 3600 gives 1000 - 1800 = -800, which becomes 0.
                timeline.windowStart = FileIo.clamp(timeline.windowStart - (0.5F * timeline.visibleRange), 0.0F, 86400.0F - timeline.visibleRange);
                // Triggers a redraw so the new window start is shown.
                timeline.invalidate();
                return kotlin.Unit.INSTANCE;
            }
            case 4:
                // Scroll the timeline forward by half of the visible range
                PlaybackTimelineView timeline = activity.timeline;
                // Upper bound example: start 82000 with range 3600 gives 83800, which is above
                // 86400 - 3600 = 82800, so it becomes 82800.
                timeline.windowStart = FileIo.clamp(timeline.windowStart + (0.5f * timeline.visibleRange), 0.0f, 86400.0f - timeline.visibleRange);
                timeline.invalidate();
                return kotlin.Unit.INSTANCE;
            case 5: {
                activity.loadDay(activity.date, false);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                // Toggle controls visibility; the header follows the controls
                int visibility;
                View controls;
                // A visible panel is hidden and a hidden one is shown.
                if (activity.controlsPanel.getVisibility() == View.VISIBLE) {
                    // This local is a show flag rather than a View constant: 0 means hide and 1
                    // means show.
                    visibility = 0;
                } else {
                    visibility = 1;
                }
                if (visibility != 0) {
                    controls = activity.controlsPanel;
                    controls.setVisibility(View.VISIBLE);
                } else {
                    controls = activity.controlsPanel;
                    controls.setVisibility(View.GONE);
                }
                // Copied after the toggle, so the header and the controls are always both VISIBLE
                // or both GONE.
                activity.headerLayout.setVisibility(activity.controlsPanel.getVisibility());
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                PlaybackController controller;
                // Only a non-negative handle counts as open; the SDK surface call receives it with
                // 0 and null.
                boolean hasHandle = (controller = activity.session) != null && controller.playbackHandle >= 0;
                if (hasHandle) {
                    RecorderConfigManager.INSTANCE.getSdk().NET_DVR_PlayBackSurfaceChanged(controller.playbackHandle, 0, null);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                // The preview is finished only when its second matches the current seekGeneration
                // and the surface is ready; clearing it ends seekActive and restores full opacity.
                if (activity.previewSecond != null && activity.previewSecond == activity.seekGeneration && activity.surfaceReady) {
                    activity.previewSecond = null;
                    activity.seekActive = false;
                    activity.videoView.setAlpha(1.0f);
                    if (activity.permissionGranted) {
                        // The flag is cleared before takeSnapshot, so a pending snapshot runs
                        // once.
                        activity.permissionGranted = false;
                        activity.takeSnapshot();
                    }
                }
                // Runs whether or not the preview condition above matched.
                activity.startRenderIfReady();
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                // Go back to live view when opened from the camera list
                if (activity.getIntent().getBooleanExtra("fromCameraList", false)) {
                    // Reopens live view with the recorder extra from this screen's own intent and
                    // the current channel; finish runs in both cases.
                    activity.startActivity(new Intent(activity, PlayerActivity.class)
                            .putExtra("recorder", activity.getIntent().getStringExtra("recorder"))
                            .putExtra("channel", activity.channel));
                }
                activity.finish();
                return kotlin.Unit.INSTANCE;
            }
            case 10:
                // Steps one day back; this branch sets no lower limit.
                activity.loadDay(activity.date.minusDays(1), false);
                return kotlin.Unit.INSTANCE;
            case 11: {
                if (activity.recorder != null) {
                    // Any open calendar is dismissed, and the new one replaces it in
                    // activity.popup below.
                    if (activity.popup != null) {
                        activity.popup.dialog.dismiss();
                    }
                    RecordingCalendarDialog popup = new RecordingCalendarDialog(activity, Objects.requireNonNull(activity.date), new MonthLoader(activity.recorder, activity), new PlaybackCallback(activity, 2));
                    popup.dialog.show();
                    // AlertDialog buttons exist only after show(), so this lookup must follow it;
                    // a listener set directly on the button also replaces the dialog's default
                    // dismiss-on-click.
                    Button jumpButton = popup.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    jumpButton.setOnClickListener(new ViewClickListener(2, popup));
                    popup.refresh();
                    activity.popup = popup;
                }
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                // Move to the next day, but not past today
                if (activity.date.compareTo(LocalDate.now()) < 0) {
                    activity.loadDay(activity.date.plusDays(1), false);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                // Seconds of day become hour and minute: 45296 / 3600 = 12 and 45296 / 60 % 60 =
                // 34, so the picker starts at 12:34 in 24-hour mode.
                new TimePickerDialog(activity, new PlaybackTimeSetListener(activity), activity.secondOfDay / 3600, activity.secondOfDay / 60 % 60, true).show();
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                EnumList filters = EventSearchParams.entries;
                AlertDialog.Builder adb = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert).setTitle("Co pokazywać na osi czasu");
                ArrayList<String> strings = new ArrayList<>();
                // Labels keep the order of entries, so the chosen index maps back to the same
                // filter.
                for (Object filter : filters) {
                    strings.add(((EventSearchParams) filter).label);
                }
                // If the current filter is not in entries, indexOf gives -1 and no item is checked.
                adb.setSingleChoiceItems(strings.toArray(new String[0]), filters.indexOf(activity.recordingFilter), new FontSelectListener(1, filters, activity));
                adb.setNegativeButton("Anuluj", null);
                adb.show();
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                // Jump 30 seconds back, not before midnight
                int n;
                // For example, 20 - 30 = -10, which is negative, so the seek goes to 0.
                n = activity.secondOfDay - 30;
                if (n >= 0) {
                    activity.seekTo(n, true);
                } else {
                    activity.seekTo(0, true);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 16: {
                // play/pause toggle
                if (activity.seekActive) {
                    return kotlin.Unit.INSTANCE;
                } else if (activity.session != null) {
                    PlaybackController controller = activity.session;
                    if (activity.surfaceReady) {
                        boolean pause;
                        // The requested state is the opposite of the current one.
                        if (activity.paused) {
                            pause = false;
                        } else {
                            pause = true;
                        }
                        int seekGeneration = activity.seekGeneration;
                        activity.pauseButton.setEnabled(false);
                        activity.executor.execute(new PlaybackTask(controller, pause, activity, seekGeneration));
                    } else if (!activity.recordings.isEmpty()) {
                        // Without a surface there is nothing to pause, so playback starts by
                        // seeking to the first recording's start, as a second of the day.
                        activity.seekTo(((TimeRange) activity.recordings.get(0)).start.toLocalTime().toSecondOfDay(), true);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                // Jump 30 seconds forward, not past the end of the day
                int n;
                // For example, 86380 + 30 = 86410, which is above 86399, so the seek goes to
                // 86399, the last second of the day.
                n = activity.secondOfDay + 30;
                if (n > 86399) {
                    activity.seekTo(86399, true);
                } else {
                    activity.seekTo(n, true);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
