package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every touch of a view to its GestureHandler.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureHandler handler;

    public GestureTouchListener(GestureHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        handler.onTouch(event);
        return true;
    }
}
