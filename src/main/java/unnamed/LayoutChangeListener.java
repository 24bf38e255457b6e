/*
 * Relayouts only on real size changes: a move that keeps width and height, such as a 10-pixel
 * shift right, returns at once. The host is cast to the activity type chosen by kind each time an
 * event arrives.
 */
package unnamed;

import android.view.View;

import pl.welsano.xvms_mobile.PlaybackActivity;
import pl.welsano.xvms_mobile.PlayerActivity;
import pl.welsano.xvms_mobile.QuadActivity;

/**
 * Relayouts the video when the view's size changes: kind 0 playback, 1 player, 2 grid.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Object host;
    public final int kind;

    public LayoutChangeListener(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return;
        switch (this.kind) {
            case 0:
                ((PlaybackActivity) this.host).updateVideoLayout();
                return;
            case 1:
                ((PlayerActivity) this.host).resizeVideo();
                return;
            // Every kind other than 0 and 1 takes this branch, so the host must then be a
            // QuadActivity.
            default:
                ((QuadActivity) this.host).pager.applyFocusLayout();
        }
    }
}
