/*
 * Seven lifecycle event constants in declaration order, with ON_ANY last and one shared Companion
 * object.
 */
package unnamed;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY;

    public static final LifecycleEventCompanion Companion = new LifecycleEventCompanion();
}
