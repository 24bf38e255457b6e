/*
 * Posted to poll again. run calls QuadActivity.runWhenFocusReady with the same token, deadline and
 * action it was built with. Each poll therefore keeps the original deadline, and kind is not
 * passed on.
 */
package unnamed;

import pl.welsano.xvms_mobile.QuadActivity;

/**
 * The next poll of QuadActivity.runWhenFocusReady.
 */
public final class FocusRetryRunnable implements Runnable {
    public final QuadActivity activity;
    public final String token;
    public final long deadline;
    public final Callback action;
    public final int kind;

    public FocusRetryRunnable(QuadActivity activity, String token, long deadline, Callback action, int kind) {
        this.activity = activity;
        this.token = token;
        this.deadline = deadline;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void run() {
        QuadActivity.runWhenFocusReady(activity, token, deadline, action);
    }
}
