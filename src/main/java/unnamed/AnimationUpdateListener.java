/*
 * Each animation frame, the animated Float is stored on the target and then the target's own
 * layout or scroll routine is called with it. The view is therefore driven frame by frame by the
 * animator rather than by touch.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Feeds an animated value into a view: 0 grid focus progress, 1 grid slide offset, 2 pager slide
 * offset.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimationUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast assumes the animator was built with float values; an int animator throws
        // ClassCastException.
        float value = (Float) animation.getAnimatedValue();
        switch (kind) {
            case 0: {
                CameraGridLayout grid = (CameraGridLayout) target;
                grid.focusProgress = value;
                grid.applyFocusLayout();
                return;
            }
            case 1: {
                CameraGridLayout grid = (CameraGridLayout) target;
                grid.slideOffset = value;
                grid.onDragged(value);
                return;
            }
            // Every kind other than 0 or 1, not only 2, treats the target as a VideoPager.
            default: {
                VideoPager pager = (VideoPager) target;
                pager.pageOffset = value;
                pager.onScroll(value);
                return;
            }
        }
    }
}
