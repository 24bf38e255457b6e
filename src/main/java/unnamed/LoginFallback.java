package unnamed;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

/**
 * Kind 0 logs a PlaybackController in and returns the user id; kind 3 tells whether a widget save
 * task was stopped.
 */
public final class LoginFallback implements Callback {
    public final int kind;
    public final Object target;

    public LoginFallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                PlaybackController controller = (PlaybackController) this.target;
                return Integer.valueOf(RecorderConfigManager.INSTANCE.loginDevice(controller.deviceInfo, new NET_DVR_DEVICEINFO_V30()));
            default:
                return Boolean.valueOf(((SaveTask) this.target).stopFlag.get());
        }
    }
}
