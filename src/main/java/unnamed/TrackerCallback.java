package unnamed;

/**
 * The tracker's callback installed on its backend; kind 0 is WindowInfoTracker's.
 */
public final class TrackerCallback {
    public final int kind;
    public final WindowInfoTracker tracker;

    public TrackerCallback(int kind, WindowInfoTracker tracker) {
        this.kind = kind;
        this.tracker = tracker;
    }
}
