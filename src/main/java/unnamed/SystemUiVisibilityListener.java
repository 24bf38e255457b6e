/*
 * Forwards system UI visibility changes to the owning bar controller by posting a
 * VisibilityRunnable onto the view's message queue.
 */
package unnamed;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final SystemBarController owner;
    public final View view;

    public SystemUiVisibilityListener(SystemBarController systemBarController, View view) {
        this.owner = systemBarController;
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Posted rather than run inline, so the handling runs later through the view's queue with
        // the visibility value captured.
        this.view.post(new VisibilityRunnable(this, visibility));
    }
}
