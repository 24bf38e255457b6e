/*
 * Applies a reported playback time to a PlaybackActivity. When the result still belongs to the
 * current session and seek generation, it moves the timeline cursor and the clock. With resetLabel
 * it also resets the pause button text and clears the status.
 */
package unnamed;

import android.widget.TextView;

import java.time.LocalDateTime;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class TimelineSeekTask implements Runnable {
    public final PlaybackActivity activity;
    public final PlaybackController source;
    public final int generation;
    public final LocalDateTime time;
    public final boolean resetLabel;

    @Override
    public final void run() {
        PlaybackActivity activity = this.activity;
        PlaybackController source = this.source;
        int generation = this.generation;
        LocalDateTime time = this.time;
        boolean resetLabel = this.resetLabel;
        // hasLoaded is cleared on every run, even when the result is stale.
        activity.hasLoaded = false;
        // Stale results are dropped: same session, generation equal to seekGeneration, no seek
        // active, a non-null time, and the time on the shown date.
        if (activity.session == source && generation == activity.seekGeneration && !activity.seekActive && time != null && WidgetHelper.objectsEqual(time.toLocalDate(), activity.date)) {
            PlaybackTimelineView timeline = activity.timeline;
            if (timeline == null) {
                WidgetHelper.throwUninitialized("timeline");
                throw null;
            }
            // The cursor is left alone while the timeline reports dragging.
            if (!timeline.getDragging()) {
                // The time of day becomes a count of seconds, e.g. 13:05:30 gives 47130, kept in
                // secondOfDay for the cursor and the clock.
                int secondOfDay = activity.secondOfDay = time.toLocalTime().toSecondOfDay();
                PlaybackTimelineView timeline1 = activity.timeline;
                if (timeline1 == null) {
                    WidgetHelper.throwUninitialized("timeline");
                    throw null;
                }
                timeline1.setCursor(secondOfDay);
                activity.updateClock(activity.secondOfDay);
            }
        }
        // Same staleness checks but without the date match, so the label reset can happen even
        // when the time falls on another date.
        if (activity.session == source && generation == activity.seekGeneration && !activity.seekActive && time != null && resetLabel) {
            activity.surfaceReady = false;
            TextView label = activity.pauseButton;
            if (label == null) {
                WidgetHelper.throwUninitialized("pauseButton");
                throw null;
            }
            label.setText("Od początku");
            activity.setStatus("");
            return;
        }
    }

    public TimelineSeekTask(PlaybackActivity activity, PlaybackController source, int generation, LocalDateTime time, boolean resetLabel) {
        this.activity = activity;
        this.source = source;
        this.generation = generation;
        this.time = time;
        this.resetLabel = resetLabel;
    }
}
