/*
 * Listens to a grid's focus animation. Android calls onAnimationEnd after onAnimationCancel, so
 * cancel only sets a flag. End clears the grid's references if they still point here, applies the
 * layout in every case, and runs the callback only if the animation was not cancelled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * End of a grid focus animation: clears it if still current, settles the layout and, unless
 * cancelled, runs the callback.
 */
public final class FocusAnimatorListener extends AnimatorListenerAdapter {
    public final CameraGridLayout grid;
    public final ValueAnimator animator;
    public final Callback callback;
    public boolean cancelled;

    public FocusAnimatorListener(CameraGridLayout grid, ValueAnimator animator, Callback callback) {
        this.grid = grid;
        this.animator = animator;
        this.callback = callback;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Only the flag is set here; the grid cleanup still waits for onAnimationEnd.
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        CameraGridLayout grid = this.grid;
        // The identity checks keep a newer animator or callback that was started meanwhile from
        // being cleared.
        if (grid.focusAnimator == animator) {
            grid.focusAnimator = null;
        }
        if (grid.focusCallback == callback) {
            grid.focusCallback = null;
        }
        // Runs whether or not the animation was cancelled, so the grid always settles in its focus
        // layout.
        grid.applyFocusLayout();
        if (!cancelled) {
            callback.invoke();
        }
    }
}
