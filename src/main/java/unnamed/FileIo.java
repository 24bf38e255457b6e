package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Range helpers: int ranges, clamping, sub-list bounds, pager neighbours.
 */
public final class FileIo {
    public static final Sentinel sentinel = new Sentinel(true);

    private FileIo() {
    }

    /**
     * left + right: right's elements replace those of left under the same key; the dispatcher
     * stays outermost.
     */
    public static CoroutineContext combine(CoroutineContext left, CoroutineContext right) {
        return right == EmptyContext.INSTANCE ? left : (CoroutineContext) right.fold(left, CombineOp.ADD);
    }

    /**
     * from until to, i.e. from..to-1; empty when to <= from.
     */
    public static IntRange until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new IntRange(1, 0);
        }
        return new IntRange(from, to - 1);
    }

    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : value > max ? max : value;
    }

    public static float clamp(float value, float min, float max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : value > max ? max : value;
    }

    public static void write(java.io.File file, byte[] bytes) throws java.io.IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * The current index and, when it is in indexes, the indexes before and after it (wrapping
     * around), without repeats.
     */
    public static List neighbors(List indexes, int current) {
        ArrayList result = new ArrayList(3);
        result.add(Integer.valueOf(current));
        int position = indexes.indexOf(Integer.valueOf(current));
        int size = indexes.size();
        if (position < 0 || size <= 1) {
            return result;
        }
        Object previous = indexes.get(Math.floorMod(position - 1, size));
        Object next = indexes.get(Math.floorMod(position + 1, size));
        if (!result.contains(previous)) {
            result.add(previous);
        }
        if (!result.contains(next)) {
            result.add(next);
        }
        return result;
    }

    /**
     * Schedules the photo of a widget tap; the job id is the widget id, so a newer tap replaces a
     * pending one, and photoJobAt marks which tap the job belongs to.
     */
    public static void schedulePhoto(android.content.Context context, Ticket ticket, long tapAt, long delayMs) {
        context.getSharedPreferences("widgets", android.content.Context.MODE_PRIVATE).edit().putLong("photoJobAt." + ticket.widget, tapAt).apply();
        android.os.PersistableBundle extras = new android.os.PersistableBundle();
        extras.putLong("tapAt", tapAt);
        extras.putString("recorder", ticket.recorder);
        extras.putInt("channel", ticket.channel);
        extras.putString("revision", ticket.revision);
        ((android.app.job.JobScheduler) context.getSystemService("jobscheduler")).schedule(new android.app.job.JobInfo.Builder(ticket.widget,
                new android.content.ComponentName(context, pl.welsano.xvms_mobile.WidgetPhotoJob.class))
                .setMinimumLatency(delayMs).setOverrideDeadline(delayMs).setExtras(extras).build());
    }
}
