package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Registers the activity with the backend once its decor view is attached and has a window token.
 */
public final class AttachListener implements View.OnAttachStateChangeListener {
    public final SidecarBackend backend;
    public final Activity activity;

    public AttachListener(SidecarBackend backend, Activity activity) {
        this.backend = backend;
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        this.backend.register(this.activity.getWindow().getAttributes().token, this.activity);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
