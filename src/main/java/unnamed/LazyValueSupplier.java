/*
 * Callback whose invoke result depends on kind: 0 reads the owner's stopped flag, and any other
 * kind logs in to the device described by owner.config.
 */
package unnamed;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

public final class LazyValueSupplier implements Callback {
    public final int kind;
    public final HikvisionCameraStream owner;

    public LazyValueSupplier(HikvisionCameraStream owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        HikvisionCameraStream owner = this.owner;
        switch (kind) {
            case 0:
                return owner.stopped.get();
            default:
                // A new NET_DVR_DEVICEINFO_V30 is built on each call, and nothing is cached.
                return RecorderConfigManager.INSTANCE.loginDevice(owner.config, new NET_DVR_DEVICEINFO_V30());
        }
    }
}
