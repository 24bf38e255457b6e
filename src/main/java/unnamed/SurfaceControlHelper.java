/*
 * Thin static wrappers, each making one Android platform call. They build SurfaceControl layers
 * and transactions, create surfaces and image readers, build insets, and start the floating camera
 * service in the foreground.
 */
package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import pl.welsano.xvms_mobile.FloatingCameraService;

public abstract class SurfaceControlHelper {
    /**
     * Only the bottom edge is non-zero.
     */
    public static Insets bottomInsets(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }

    public static ImageReader createRgbaImageReader(int width, int height) {
        // At most 3 images can be acquired at once. The format matches setBufferFormat.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }

    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void noop() {
    }

    public static void setBufferFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void configureBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    public static void startForegroundNotification(FloatingCameraService floatingCameraService, Notification notification) {
        // 81 is passed as the notification id, and the service is declared with the media-playback
        // foreground type.
        floatingCameraService.startForeground(81, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    public static ImageReader createPrivateImageReader(int width, int height) {
        // PRIVATE format leaves the pixel layout to the platform, so these images suit GPU
        // sampling rather than CPU reads. Up to 7 can be held at once.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 7, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void setOverlayName(SurfaceControl.Builder builder) {
        // Gives the layer a fixed name.
        builder.setName("Flutter Overlay Surface");
    }

    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }

    public static void setTransparent(SurfaceControl.Builder builder) {
        // Non-opaque, so pixels with alpha let the layers below show through.
        builder.setOpaque(false);
    }
}
