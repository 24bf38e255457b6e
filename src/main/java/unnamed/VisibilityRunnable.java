/*
 * Pairs a SystemUiVisibilityListener with a visibility value so it can be posted as a Runnable;
 * running it has no effect.
 */
package unnamed;

public final class VisibilityRunnable implements Runnable {
    public final SystemUiVisibilityListener listener;
    public final int visibility;

    public VisibilityRunnable(SystemUiVisibilityListener listener, int visibility) {
        this.listener = listener;
        this.visibility = visibility;
    }

    // No engine listens for the change.
    @Override
    public final void run() {
    }
}
