package unnamed;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Set;

/**
 * Kind 0 adds every day of the month that a TimeRange touches to a set; kind 1 forwards a pager
 * slot's surface size change.
 */
public final class DayCollector implements Transformer {
    public final int kind;
    public final Object first;
    public final Object second;

    public DayCollector(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object transform(Object value) {
        switch (this.kind) {
            case 0: {
                Set days = (Set) this.first;
                YearMonth month = (YearMonth) this.second;
                TimeRange range = (TimeRange) value;
                // The end is exclusive, so a range ending at midnight does not mark the next day.
                LocalDate last = range.end.minusNanos(1L).toLocalDate();
                for (LocalDate day = range.start.toLocalDate(); !day.isAfter(last); day = day.plusDays(1L)) {
                    if (YearMonth.from(day).equals(month)) days.add(day);
                }
                break;
            }
            case 1: {
                // A pager slot's surface changed size: relayout, then rebind its stream.
                TaskHolder slot = (TaskHolder) this.first;
                ((VideoPager) this.second).onLayoutVideo.invoke();
                HikvisionCameraStream stream = slot.stream;
                if (slot.active && stream != null) stream.onSurfaceChanged((android.view.SurfaceHolder) value);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
