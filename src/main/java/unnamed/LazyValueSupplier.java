package unnamed;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

public final class LazyValueSupplier implements Callback0 {
    public final int kind;
    public final CameraSession owner;

    public LazyValueSupplier(CameraSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        CameraSession owner = this.owner;
        // Kind 0 returns the cached value; every other kind performs a fresh SDK login with a new
        // device-info struct.
        switch (kind) {
            case 0:
                return owner.cachedValue.get();
            default:
                return SdkClient.instance.loginDevice(owner.loginParams, new NET_DVR_DEVICEINFO_V30());
        }
    }
}
