package unnamed;

import java.time.LocalDateTime;

/**
 * One recording or event span, half-open: [start, end).
 */
public final class TimeRange {
    public final LocalDateTime start;
    public final LocalDateTime end;

    public TimeRange(LocalDateTime start, LocalDateTime end) {
        this.start = start;
        this.end = end;
    }
}
