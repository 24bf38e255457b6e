/*
 * Process-wide singleton acting as a LifecycleHost through its own tracker. It counts resumed
 * activities, and only the change from zero to one resumed activity has any effect: the first such
 * change sends ON_RESUME once, and later ones cancel pauseRunnable on the handler.
 */
package unnamed;

import android.os.Handler;

public final class ProcessLifecycle implements LifecycleHost {

    public static final ProcessLifecycle INSTANCE = new ProcessLifecycle();

    public int startedCount;
    public int resumedCount;
    /**
     * Must be set before any non-first resume brings the count to 1, because that path calls
     * removeCallbacks on it.
     */
    public Handler handler;
    public boolean firstResume = true;
    public boolean pauseDispatched = true;
    public final LifecycleTracker registry = new LifecycleTracker(this);
    public final DelayedAction pauseRunnable = new DelayedAction(7, this);
    public final RetryPolicy initializationListener = new RetryPolicy(22, this);

    @Override
    public final LifecycleTracker getTracker() {
        return registry;
    }

    public final void onActivityResumed() {
        // Counts up on every resume, but only the result 1 leads to any action.
        int after = ++resumedCount;
        if (after == 1) {
            if (firstResume) {
                registry.handleEvent(LifecycleEvent.ON_RESUME);
                firstResume = false;
            } else {
                handler.removeCallbacks(pauseRunnable);
            }
        }
    }
}
