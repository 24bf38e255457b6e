/*
 * Calls are forwarded to the wrapped Surface, SurfaceTexture or view. The frame is the view's
 * current size, setFixedSize sets the texture's buffer size, and canvas locking goes to the
 * Surface. Callbacks, type, format and layout sizing do nothing, and isCreating always returns
 * false. A caller therefore gets no surface callbacks, and the Surface must already exist when the
 * holder is handed over.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Presents the Surface of a ScaledTextureView as a SurfaceHolder, the form the SDK renders into.
 */
public final class TextureSurfaceHolder implements SurfaceHolder {
    public final Surface surface;
    public final SurfaceTexture texture;
    public final ScaledTextureView view;

    public TextureSurfaceHolder(Surface surface, SurfaceTexture texture, ScaledTextureView view) {
        this.surface = surface;
        this.texture = texture;
        this.view = view;
    }

    @Override public final Surface getSurface() { return surface; }
    /**
     * A new Rect is built on each call from the view's size at that moment; a 1080 by 608 view
     * gives 0, 0, 1080, 608.
     */
    @Override public final Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
    @Override public final void setFixedSize(int width, int height) { texture.setDefaultBufferSize(width, height); }
    @Override public final Canvas lockCanvas() { return surface.lockCanvas(null); }
    @Override public final Canvas lockCanvas(Rect dirty) { return surface.lockCanvas(dirty); }
    @Override public final void unlockCanvasAndPost(Canvas canvas) { surface.unlockCanvasAndPost(canvas); }
    @Override public final void setKeepScreenOn(boolean screenOn) { view.setKeepScreenOn(screenOn); }
    @Override public final boolean isCreating() { return false; }
    @Override public final void addCallback(Callback callback) { }
    @Override public final void removeCallback(Callback callback) { }
    @Override public final void setType(int type) { }
    @Override public final void setFormat(int format) { }
    @Override public final void setSizeFromLayout() { }
}
