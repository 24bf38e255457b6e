package unnamed;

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
        int mode = this.mode;
        FloatingCameraService service = this.service;
        // Mode 0 returns the private "floating" preferences. Any other mode stops the service and
        // yields the unit value.
        switch (mode) {
            case 0: {
                int marker = FloatingCameraService.ZERO_VALUE;
                return service.getSharedPreferences("floating", 0);
            }
            default: {
                int marker = FloatingCameraService.ZERO_VALUE;
                service.stopSelf();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
