/*
 * On a down event the listener stores the finger's raw screen position and the window's current
 * width in the shared holders. Each move then computes the width again from those start values
 * rather than from the previous move, so rounding does not build up over a long drag. Up and
 * cancel both save the width, so a gesture the system takes away is kept as well.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import pl.welsano.xvms_mobile.FloatingCameraService;

/**
 * Dragging the resize handle of the floating window changes its width (the height follows 16:9);
 * the width is kept in dp when the finger lifts.
 */
public final class ResizeTouchListener implements View.OnTouchListener {
    public final TouchState startX;
    public final TouchState startY;
    public final TouchAnchor startWidth;
    public final FloatingCameraService service;

    public ResizeTouchListener(TouchState startX, TouchState startY, TouchAnchor startWidth, FloatingCameraService service) {
        this.startX = startX;
        this.startY = startY;
        this.startWidth = startWidth;
        this.service = service;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatingCameraService service = this.service;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX.value = event.getRawX();
                startY.value = event.getRawY();
                startWidth.value = service.layoutParams.width;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - startX.value;
                float dy = event.getRawY() - startY.value;
                // The axis with the larger drag decides the change. A horizontal drag adds dx
                // pixels, and a vertical drag is scaled by 16/9, so dragging 90 px down adds 160
                // px of width.
                service.layoutParams.width = startWidth.value + (int) (Math.abs(dx) >= Math.abs(dy) ? dx : dy * 16f / 9f);
                service.updateWindowLayout();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Dividing by density stores dp, so the saved width keeps its physical size on
                // other screens; for example, 480 px at density 3 is stored as 160.
                float density = service.getResources().getDisplayMetrics().density;
                ((SharedPreferences) service.prefsProvider.getValue()).edit().putInt("widthDp", Math.round(service.layoutParams.width / density)).apply();
                break;
            }
            default:
                break;
        }
        // Returning true consumes every event, so the view keeps getting the move and up events of
        // the same gesture.
        return true;
    }
}
