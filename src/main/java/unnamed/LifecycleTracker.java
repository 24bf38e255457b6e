/*
 * Records a host's lifecycle state, starting at INITIALIZED and moved by handleEvent.
 */
package unnamed;

public class LifecycleTracker {
    public final LifecycleHost host;
    public LifecycleState state = LifecycleState.INITIALIZED;

    public LifecycleTracker(LifecycleHost host) {
        this.host = host;
    }

    public void handleEvent(LifecycleEvent event) {
        // EVENT_CASES maps each event ordinal to a case number. Cases 1 and 2 lead to CREATED, 3
        // and 4 to STARTED, 5 to RESUMED and 6 to DESTROYED; any other number, including 0,
        // throws.
        switch (LifecycleSwitchMap.EVENT_CASES[event.ordinal()]) {
            case 1:
            case 2:
                state = LifecycleState.CREATED;
                return;
            case 3:
            case 4:
                state = LifecycleState.STARTED;
                return;
            case 5:
                state = LifecycleState.RESUMED;
                return;
            case 6:
                state = LifecycleState.DESTROYED;
                return;
            default:
                throw new IllegalArgumentException(event + " has no target state");
        }
    }
}
