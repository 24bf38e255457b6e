/*
 * onTouch feeds each event first to the scale detector and then to its own state machine. The slop
 * decides once per gesture between a tap, a drag and a pan. Pinch callbacks share zoom and centre
 * with pan, and apply clamps them and reports them. ACTION_UP reports the drag, tap, transform end
 * and pinch-in results, then reset clears the per-gesture flags.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch gestures of a video view: tap, horizontal drag at zoom 1 (with its end as -1, 0 or +1,
 * +1 meaning dragged left, i.e. next), pinch zoom from 1x to 8x with pan, and a pinch in below 1x.
 * The crop is reported as CropParams(zoom, centreX, centreY, 1) in picture fractions. Bit i of
 * the defaults mask replaces argument i (context = 0) by a no-op.
 */
public final class GestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
    public final View target;
    public final Transformer onTransform;
    public final Callback onTap;
    public final Transformer onDrag;
    public final Transformer expansion;
    public final Callback onPinchIn;
    public final Transformer onDragEnd;
    public final Transformer onTransformEnd;
    public final ScaleGestureDetector scaleDetector;
    public final int touchSlop;
    public final float flingVelocity;
    /**
     * It exists only from ACTION_DOWN until reset or cancel recycles it.
     */
    public VelocityTracker velocityTracker;
    public float zoom = 1.0f;
    /**
     * The centre is in picture fractions, 0 to 1, and starts at the middle of the picture.
     */
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public long downTime;
    /**
     * Set once the finger passes the slop or a second finger lands; it blocks the tap for the rest
     * of the gesture.
     */
    public boolean moved;
    public boolean dragging;
    public boolean pinched;
    public boolean transformed;
    /**
     * Zoom at the start of the pinch, used to tell a pinch-in at zoom 1 apart from zooming out of
     * a larger zoom.
     */
    public float pinchStartZoom = 1.0f;
    /**
     * Product of all scale factors in the current pinch, kept before clamping, so it still falls
     * below 1 when the zoom is already at 1.
     */
    public float pinchScale = 1.0f;

    public GestureHandler(Context context, View target, Transformer onTransform, Callback onTap, Transformer onDrag, Transformer expansion, Callback onPinchIn, Transformer onDragEnd, Transformer onTransformEnd, int defaults) {
        this.target = target;
        this.onTransform = (defaults & 4) != 0 ? new ByteEncoder(0) : onTransform;
        this.onTap = (defaults & 8) != 0 ? new FontLoaderSupplier(0) : onTap;
        this.onDrag = (defaults & 16) != 0 ? new ByteEncoder(0) : onDrag;
        // A defaulted stretch is 1 for every zoom.
        this.expansion = (defaults & 32) != 0 ? null : expansion;
        this.onPinchIn = (defaults & 64) != 0 ? new FontLoaderSupplier(0) : onPinchIn;
        this.onDragEnd = (defaults & 128) != 0 ? new ByteEncoder(0) : onDragEnd;
        this.onTransformEnd = (defaults & 256) != 0 ? new ByteEncoder(0) : onTransformEnd;
        this.scaleDetector = new ScaleGestureDetector(context, this);
        // Turning quick scale off stops a double-tap-and-drag from starting a pinch.
        this.scaleDetector.setQuickScaleEnabled(false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is 1000 dp per second; at density 3 that is 3000 px/s.
        this.flingVelocity = 1000.0f * context.getResources().getDisplayMetrics().density;
    }

    public final void onTouch(MotionEvent event) {
        // The detector runs first, so onScaleBegin has already set pinched before the MOVE check
        // below.
        scaleDetector.onTouchEvent(event);
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancel();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                downX = lastX = x;
                downY = lastY = y;
                downTime = event.getEventTime();
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch; a running drag settles back.
                if (dragging) {
                    dragging = false;
                    onDragEnd.transform(0);
                }
                moved = true;
                return;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1 || pinched) {
                    return;
                }
                float dx = x - downX;
                float dy = y - downY;
                // The choice is made once per gesture. Example: slop 24, dx=30, dy=10 gives hypot
                // ≈31.6 > 24; the move is mostly horizontal, so it is a drag if the zoom is 1.
                if (!moved && Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    dragging = zoom <= 1.0f && Math.abs(dx) > Math.abs(dy);
                }
                if (dragging) {
                    onDrag.transform(dx);
                } else if (moved && zoom > 1.0f && target.getWidth() > 0 && target.getHeight() > 0) {
                    // The pan uses the step since the last move, as a fraction of the view size.
                    pan((x - lastX) / target.getWidth(), (y - lastY) / target.getHeight());
                }
                lastX = x;
                lastY = y;
                return;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    dragging = false;
                    float dx = x - downX;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // A drag is far past a quarter of the width, or on a fast fling that goes the
                    // same way as the drag. Example: width 1080, dx=-300 gives 300 > 270, so
                    // onDragEnd gets 1.
                    boolean far = Math.abs(dx) > target.getWidth() / 4f || (Math.abs(velocity) > flingVelocity && velocity * dx > 0);
                    onDragEnd.transform(far && dx != 0 ? (dx < 0 ? 1 : -1) : 0);
                } else if (!moved && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    onTap.invoke();
                }
                if (transformed) {
                    onTransformEnd.transform(new CropParams(zoom, centerX, centerY, 1.0f));
                }
                // A pinch that started at zoom 1 or below and closed to under 0.85 of its starting
                // spread counts as a pinch-in.
                if (pinched && pinchStartZoom <= 1.0f && pinchScale < 0.85f) {
                    onPinchIn.invoke();
                }
                reset();
                return;
            }
            case MotionEvent.ACTION_CANCEL:
                cancel();
                return;
            default:
                return;
        }
    }

    /**
     * Drops the pointer state; a running drag ends with 0.
     */
    public final void cancel() {
        if (dragging) {
            dragging = false;
            onDragEnd.transform(0);
        }
        reset();
    }

    /**
     * Back to the whole picture at zoom 1.
     */
    public final void handleAction() {
        zoom = 1.0f;
        centerX = 0.5f;
        centerY = 0.5f;
        // This bypasses apply, so transformed stays unset and no transform-end report follows.
        onTransform.transform(new CropParams(1.0f, 0.5f, 0.5f, 1.0f));
    }

    public final void reset() {
        moved = false;
        pinched = false;
        transformed = false;
        pinchScale = 1.0f;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public final float stretch(float zoom) {
        // The value must be a Float; it scales the height of the visible part at that zoom.
        return expansion == null ? 1.0f : (Float) expansion.transform(zoom);
    }

    public final void pan(float dx, float dy) {
        // The view delta is divided by zoom to become a picture fraction, and it is subtracted
        // because the picture follows the finger. Example: at zoom 2, moving 0.1 of the width to
        // the right lowers centerX by 0.05.
        centerX -= dx / zoom;
        centerY -= dy * stretch(zoom) / zoom;
        apply();
    }

    /**
     * Keeps the visible part inside the picture and reports the crop.
     */
    public final void apply() {
        float halfWidth = 0.5f / zoom;
        float halfHeight = 0.5f * stretch(zoom) / zoom;
        // At zoom 1 the half width is 0.5, which pins the centre to 0.5. At zoom 4 the half width
        // is 0.125, so the centre is kept within 0.125 to 0.875.
        centerX = halfWidth >= 0.5f ? 0.5f : FileIo.clamp(centerX, halfWidth, 1.0f - halfWidth);
        centerY = halfHeight >= 0.5f ? 0.5f : FileIo.clamp(centerY, halfHeight, 1.0f - halfHeight);
        transformed = true;
        onTransform.transform(new CropParams(zoom, centerX, centerY, 1.0f));
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // A drag that was running when the pinch began settles back with 0.
        if (dragging) {
            dragging = false;
            onDragEnd.transform(0);
        }
        pinched = true;
        moved = true;
        pinchStartZoom = zoom;
        pinchScale = 1.0f;
        // Starting lastX/lastY at the focus makes the first pan of the pinch a zero step.
        lastX = detector.getFocusX();
        lastY = detector.getFocusY();
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float width = target.getWidth();
        float height = target.getHeight();
        if (width <= 0 || height <= 0) {
            return true;
        }
        float factor = detector.getScaleFactor();
        pinchScale *= factor;
        float focusX = detector.getFocusX() / width - 0.5f;
        float focusY = detector.getFocusY() / height - 0.5f;
        // The picture point under the fingers stays under them while the zoom changes.
        float pointX = centerX + focusX / zoom;
        // Example: at zoom 1 with the focus at 3/4 of the width, focusX=0.25 and pointX=0.75; a
        // factor of 2 gives zoom 2 and centerX=0.75-0.125=0.625.
        float pointY = centerY + focusY * stretch(zoom) / zoom;
        zoom = FileIo.clamp(zoom * factor, 1.0f, 8.0f);
        centerX = pointX - focusX / zoom;
        centerY = pointY - focusY * stretch(zoom) / zoom;
        // The finger's travel is then added as a pan, which also clamps the crop and reports it
        // through apply.
        pan((detector.getFocusX() - lastX) / width, (detector.getFocusY() - lastY) / height);
        lastX = detector.getFocusX();
        lastY = detector.getFocusY();
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
}
