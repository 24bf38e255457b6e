/*
 * Lookup table from each lifecycle event's ordinal to a fixed case number from 1 to 7, so code can
 * switch on events by position.
 */
package unnamed;

public abstract class LifecycleSwitchMap {
    public static final int[] EVENT_CASES;

    static {
        // Sized to the enum's constant count; any slot not assigned below stays 0.
        int[] map = new int[LifecycleEvent.values().length];
        // Each store is guarded on its own, so a missing enum constant (NoSuchFieldError) skips
        // only that entry and leaves it 0.
        try {
            map[LifecycleEvent.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleEvent.ON_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleEvent.ON_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleEvent.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleEvent.ON_RESUME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleEvent.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleEvent.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        EVENT_CASES = map;
    }
}
