package unnamed;

import java.time.LocalDateTime;

/**
 * Window of the running playback. Only the worker thread touches it. position stays null until an
 * OSD time of this stream has been accepted.
 */
public final class PlaybackRange {
    public LocalDateTime start;
    public LocalDateTime end;
    public long startedAt;
    public LocalDateTime position;

    /**
     * Accepts an OSD time only inside the window; until the stream has shown a time, also no further
     * ahead than the top speed (8x) can have played since startedAt, plus 5 s, so a frame left from an
     * earlier stream is dropped. After that the recorder may jump over a gap to its next recording.
     */
    public final boolean acceptsTime(LocalDateTime osd, long nowElapsed) {
        if (this.start == null || this.end == null) return false;
        long ahead = Math.max(0L, nowElapsed - this.startedAt) * 8L / 1000L + 5L;
        if (osd.isBefore(this.start.minusSeconds(1L)) || osd.isAfter(this.end)
                || (this.position == null && osd.isAfter(this.start.plusSeconds(ahead)))) {
            return false;
        }
        this.position = osd;
        return true;
    }
}
