/*
 * Implemented by objects that expose the LifecycleTracker recording their state.
 */
package unnamed;

public interface LifecycleHost {
    LifecycleTracker getTracker();
}
