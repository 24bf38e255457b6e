package unnamed;

import android.app.Notification;
import android.graphics.Insets;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import pl.welsano.xvms_mobile.FloatingCameraService;

public abstract class SurfaceControlHelper {
    /**
     * Only the bottom edge is set; the other edges are zero.
     */
    public static Insets bottomInsets(int i) {
        return Insets.of(0, 0, 0, i);
    }

    public static ImageReader createRgbaImageReader(int i, int i2) {
        // At most 3 images can be acquired at once. The format constant 1 matches setBufferFormat.
        return ImageReader.newInstance(i, i2, 1, 3, 768);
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
        // Same format constant as createRgbaImageReader, so the surface and the reader agree.
        builder.setFormat(1);
    }

    public static void configureBufferSize(SurfaceControl.Builder builder, int i, int i2) {
        builder.setBufferSize(i, i2);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    public static void startForegroundNotification(FloatingCameraService floatingCameraService, Notification notification) {
        // Calling again with the same id 81 replaces the notification instead of adding a second
        // one.
        floatingCameraService.startForeground(81, notification, 2);
    }

    public static ImageReader createYuvImageReader(int i, int i2) {
        // Holds up to 7 images, more than the RGBA reader's 3.
        return ImageReader.newInstance(i, i2, 34, 7, 256);
    }

    public static void setOverlayName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }

    public static void setTransparent(SurfaceControl.Builder builder) {
        builder.setOpaque(false);
    }
}
