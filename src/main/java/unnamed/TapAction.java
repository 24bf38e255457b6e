/*
 * Passes each crop's zoom and position to the service's current player, with a fixed fourth
 * argument of 1. When no player is set, the crop is dropped.
 */
package unnamed;

import pl.welsano.xvms_mobile.FloatingCameraService;

/**
 * Pinch and pan in the floating window (kind 0): crops the playing stream.
 */
public final class TapAction implements Transformer {
    public final FloatingCameraService service;
    public final int kind;

    public TapAction(FloatingCameraService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        CropParams crop = (CropParams) value;
        // The player is read once into a local, so the null check and the call use the same
        // instance even if the service replaces it.
        HikvisionCameraStream player = service.player;
        if (player != null) {
            player.setCrop(crop.zoom, crop.x, crop.y, 1.0f);
        }
        return kotlin.Unit.INSTANCE;
    }
}
