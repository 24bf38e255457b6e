package unnamed;

import android.view.ScaleGestureDetector;

/**
 * Kind 0: pinching the timeline zooms its window (5 min to the whole day) around the fingers and
 * ends the scrub for the rest of the gesture.
 */
public final class TimelineScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final int kind;
    public final PlaybackTimelineView timeline;

    public TimelineScaleListener(int kind, PlaybackTimelineView timeline) {
        this.kind = kind;
        this.timeline = timeline;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.timeline.cancelled = true;
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        PlaybackTimelineView timeline = this.timeline;
        float old = timeline.visibleRange;
        float range = FileIo.clamp(old / detector.getScaleFactor(), 300.0F, 86400.0F);
        float fraction = detector.getFocusX() / Math.max(1, timeline.getWidth());
        float second = timeline.windowStart + fraction * old;
        timeline.visibleRange = range;
        timeline.windowStart = FileIo.clamp(second - fraction * range, 0.0F, 86400.0F - range);
        timeline.invalidate();
        return true;
    }
}
