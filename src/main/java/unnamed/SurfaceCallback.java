/*
 * Handles surface changes in two modes, chosen by kind, and each mode casts the three stored
 * objects to its own types. Kind 0 lays out a video pager and preloads its neighbours. Any other
 * kind reapplies a texture view's scale, redoes the grid's focus layout and passes the new surface
 * to the cell's stream. Both modes return Unit.
 */
package unnamed;

import android.view.SurfaceHolder;

public final class SurfaceCallback implements Transformer {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public SurfaceCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object transform(Object value) {
        switch (this.kind) {
            case 0:
                TaskHolder task = (TaskHolder) this.first;
                CameraRequest opened = (CameraRequest) this.second;
                VideoPager pager = (VideoPager) this.third;
                ((SurfaceHolder) value).getClass();
                // The holder is cast and null-checked first. The pager is updated only while the
                // task is active and the opened request is still the pager's current playlist;
                // otherwise nothing happens.
                if (task.active && opened == pager.playlist) {
                    pager.onLayoutVideo.invoke();
                    pager.preloadNeighbors(opened);
                }
                return kotlin.Unit.INSTANCE;
            default:
                ScaledTextureView textureView = (ScaledTextureView) this.first;
                CameraGridLayout grid = (CameraGridLayout) this.second;
                ChannelCell cell = (ChannelCell) this.third;
                SurfaceHolder surface = (SurfaceHolder) value;
                surface.getClass();
                // The scale and the focus layout are redone on every call. The stream receives the
                // new surface only when the cell is loaded and has a stream.
                textureView.reapplyScale();
                grid.applyFocusLayout();
                if (cell.loaded) {
                    HikvisionCameraStream stream = cell.stream;
                    if (stream != null) {
                        stream.onSurfaceChanged(surface);
                    }
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
