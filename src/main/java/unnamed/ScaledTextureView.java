/*
 * TextureView that serves as its own SurfaceTextureListener and wraps each new SurfaceTexture in a
 * TextureSurfaceHolder. It reports readiness, resize, loss and new frames through four replaceable
 * callbacks. Each time the texture appears or changes size, setBufferSize resizes its buffer from
 * the view width. applyScale sets a centred scaling matrix so the content draws at a requested
 * size inside the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

public final class ScaledTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public Transformer onReady = new ByteEncoder(5);
    public Transformer onResized = new ByteEncoder(6);
    public Callback onLost = new FontLoaderSupplier(6);
    public Callback onFrame = new FontLoaderSupplier(6);
    public TextureSurfaceHolder surface;
    public final Matrix transform = new Matrix();
    /**
     * These fields let applyScale skip repeated calls; NaN never equals any float, so the first
     * call on a laid-out view always applies.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public float requestedWidth = Float.NaN;
    public float requestedHeight = Float.NaN;

    public ScaledTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
        // Marked non-opaque, so whatever lies behind the view shows through transparent pixels.
        setOpaque(false);
    }

    // Even-sized buffer with a 16:9 aspect ratio derived from the view width
    public static void setBufferSize(SurfaceTexture texture, int width) {
        // Tracing a clamped width of 1001: halfWidth is 500, bufHeight is 500*18/16 = 562, already
        // even, so the buffer is 1000x562. A clamped width of 2 gives bufHeight 0, which is raised
        // to 2.
        int halfWidth = FileIo.clamp(width, 2, 2560) / 2;
        int bufHeight = halfWidth * 18 / 16 / 2 * 2;
        texture.setDefaultBufferSize(halfWidth * 2, Math.max(bufHeight, 2));
    }

    public final void applyScale(float width, float height) {
        // Before layout the view size is 0 and the scale factors would be infinite, so nothing is
        // done.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (lastWidth == getWidth() && lastHeight == getHeight() && width == requestedWidth && height == requestedHeight) return;

        lastWidth = getWidth();
        lastHeight = getHeight();
        requestedWidth = width;
        requestedHeight = height;

        // For a 1600x900 view and a requested 800x450, both factors are 0.5 about the centre (800,
        // 450), so the content shrinks into the middle of the view.
        float scaleX = width / getWidth();
        float scaleY = height / getHeight();
        float pivotX = getWidth() / 2f;
        float pivotY = getHeight() / 2f;

        transform.setScale(scaleX, scaleY, pivotX, pivotY);
        setTransform(transform);
    }

    public final void reapplyScale() {
        applyScale(getWidth(), getHeight());
    }

    public final SurfaceHolder getHolder() {
        return this.surface;
    }

    public final Callback getOnFrame() { return this.onFrame; }
    public final Callback getOnLost() { return this.onLost; }
    public final Transformer getOnReady() { return this.onReady; }
    public final Transformer getOnResized() { return this.onResized; }

    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        setBufferSize(texture, width);
        // The holder is stored before onReady runs, so getHolder already returns it inside the
        // callback.
        TextureSurfaceHolder holder = surface = new TextureSurfaceHolder(new Surface(texture), texture, this);
        onReady.transform(holder);
    }

    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // onLost runs before the Surface is released, so the callback can stop using it; returning
        // true lets the TextureView release the SurfaceTexture itself.
        onLost.invoke();
        TextureSurfaceHolder holder = this.surface;
        if (holder != null) {
            Surface heldSurface = holder.getSurface();
            if (heldSurface != null) heldSurface.release();
        }
        surface = null;
        return true;
    }

    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        setBufferSize(texture, width);
        TextureSurfaceHolder holder = this.surface;
        if (holder != null) {
            onResized.transform(holder);
        }
    }

    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        onFrame.invoke();
    }

    public final void setOnFrame(Callback onFrame) { this.onFrame = onFrame; }
    public final void setOnLost(Callback onLost) { this.onLost = onLost; }
    public final void setOnReady(Transformer onReady) { this.onReady = onReady; }
    public final void setOnResized(Transformer onResized) { this.onResized = onResized; }
}
