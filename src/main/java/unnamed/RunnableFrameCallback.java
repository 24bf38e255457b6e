/*
 * Adapts a Runnable to a Choreographer frame callback: the Runnable runs when the frame fires, and
 * the frame time is ignored.
 */
package unnamed;

import android.view.Choreographer;

public final class RunnableFrameCallback implements Choreographer.FrameCallback {
    public final Runnable runnable;

    public RunnableFrameCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.runnable.run();
    }
}
