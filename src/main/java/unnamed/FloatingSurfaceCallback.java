/*
 * Ties one overlay surface's lifecycle to a floating camera service. Creating the surface stops
 * any running player and submits a StartStreamTask to the service's executor with the service's
 * session, recorder, channel and stream choice. A size change is forwarded to the player, and
 * destroying the surface stops the player. Each callback first checks that the service's current
 * root layout is still the layout this callback was made for, so events from a replaced overlay do
 * nothing.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import pl.welsano.xvms_mobile.FloatingCameraService;

public final class FloatingSurfaceCallback implements SurfaceHolder.Callback {
    public final LinearLayout overlayLayout;
    public final FloatingCameraService service;

    public FloatingSurfaceCallback(FloatingCameraService floatingCameraService, LinearLayout linearLayout) {
        this.service = floatingCameraService;
        this.overlayLayout = linearLayout;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // getClass serves as a null check and throws NullPointerException for a null holder.
        surfaceHolder.getClass();
        FloatingCameraService floatingCameraService = this.service;
        // A size change is also ignored while the service has no player.
        if ((floatingCameraService.rootLayout != this.overlayLayout) || floatingCameraService.player == null) {
            return;
        }
        floatingCameraService.player.onSurfaceChanged(surfaceHolder);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceHolder.getClass();
        FloatingCameraService floatingCameraService = this.service;
        if (floatingCameraService.rootLayout != this.overlayLayout) {
            return;
        }
        // The old player is stopped before a new stream task is queued for the new surface.
        floatingCameraService.stopPlayer();
        floatingCameraService.executor.execute(new StartStreamTask(floatingCameraService, floatingCameraService.sessionId, floatingCameraService.recorderName, floatingCameraService.channel, floatingCameraService.mainStream, surfaceHolder));
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceHolder.getClass();
        FloatingCameraService floatingCameraService = this.service;
        if (floatingCameraService.rootLayout != this.overlayLayout) {
            return;
        }
        floatingCameraService.stopPlayer();
    }
}
