/*
 * The target's type depends on kind: kind 0 needs a FloatingCameraService, every other kind a
 * Callback, and a mismatch throws ClassCastException on click.
 */
package unnamed;

import android.view.View;

import pl.welsano.xvms_mobile.FloatingCameraService;

/**
 * Kind 0 opens the floating window's camera full screen; other kinds run a callback.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                FloatingCameraService service = (FloatingCameraService) target;
                // The intent is built again on each click, from the service's state at that
                // moment.
                service.startActivity(service.createPlayerIntent());
                return;
            }
            default:
                ((Callback) target).invoke();
                return;
        }
    }
}
