/*
 * Callback whose action is chosen by mode: mode 0 returns the service's private "floating"
 * SharedPreferences, and any other mode stops the service and returns kotlin.Unit.
 */
package unnamed;

import android.content.Context;

import pl.welsano.xvms_mobile.FloatingCameraService;

public final class PrefsOrStopTask implements Callback {
    public final FloatingCameraService service;
    public final int mode;

    public PrefsOrStopTask(int mode, FloatingCameraService service) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                return service.getSharedPreferences("floating", Context.MODE_PRIVATE);
            }
            default: {
                service.stopSelf();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
