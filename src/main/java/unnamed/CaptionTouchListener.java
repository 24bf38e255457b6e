/*
 * Drag state lives in four holders shared with the creator. Touch-down stores the raw screen point
 * and the window's layout position, and each move sets the window to that stored position plus the
 * finger's travel.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import pl.welsano.xvms_mobile.FloatingCameraService;

/**
 * Dragging the caption of the floating window moves the window.
 */
public final class CaptionTouchListener implements View.OnTouchListener {
    public final TouchState startX;
    public final TouchState startY;
    public final TouchAnchor anchorX;
    public final FloatingCameraService service;
    public final TouchAnchor anchorY;

    public CaptionTouchListener(TouchState startX, TouchState startY, TouchAnchor anchorX, FloatingCameraService service, TouchAnchor anchorY) {
        this.startX = startX;
        this.startY = startY;
        this.anchorX = anchorX;
        this.service = service;
        this.anchorY = anchorY;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX.value = event.getRawX();
                startY.value = event.getRawY();
                anchorX.value = service.layoutParams.x;
                anchorY.value = service.layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the caption moves with the window, so
                // view-relative ones would shift under the finger. Example: down at x 100 with
                // window x 40, then a move to x 130, gives window x 70.
                service.layoutParams.x = anchorX.value + (int) (event.getRawX() - startX.value);
                service.layoutParams.y = anchorY.value + (int) (event.getRawY() - startY.value);
                service.updateWindowLayout();
                break;
            default:
                break;
        }
        // Every event is consumed, so the caption gets no click from its own touches.
        return true;
    }
}
