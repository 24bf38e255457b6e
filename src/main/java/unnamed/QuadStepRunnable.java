/*
 * Runs one numbered step of a transition on a QuadActivity. Step 0 hides the header and the
 * labels. The later steps run only while the activity is not stopped and fromPlayer is set: they
 * focus a channel, fade the grid in, and then clear the handoff from the player. Step 2 starts
 * step 3 from the fade's end action, so those two run in order.
 */
package unnamed;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import pl.welsano.xvms_mobile.PlayerActivity;
import pl.welsano.xvms_mobile.QuadActivity;

public final class QuadStepRunnable implements Runnable {
    /**
     * Values 0 to 2 pick their own cases; any other value runs the final handoff step.
     */
    public final int step;
    public final QuadActivity activity;

    public QuadStepRunnable(QuadActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        QuadActivity activity = this.activity;
        switch (this.step) {
            case 0:
                {
                    View header = activity.header;
                    if (header == null) {
                        WidgetHelper.throwUninitialized("header");
                        throw null;
                    }
                    // GONE rather than INVISIBLE, so the header takes no layout space.
                    header.setVisibility(View.GONE);
                    CameraGridLayout pager = activity.pager;
                    if (pager == null) {
                        WidgetHelper.throwUninitialized("pager");
                        throw null;
                    }
                    pager.setLabelsVisible(false);
                    return;
                }
            case 1:
                if (!activity.stopped && activity.fromPlayer) {
                    CameraGridLayout pager = activity.pager;
                    if (pager == null) {
                        WidgetHelper.throwUninitialized("pager");
                        throw null;
                    }
                    // The channel comes from the launching intent and is 1 when the extra is
                    // absent.
                    int channel = activity.getIntent().getIntExtra("channel", 1);
                    pager.focusChannel(channel, false, new FontLoaderSupplier(5));
                    activity.startFocusTransition();
                }
                return;
            case 2:
                if (!activity.stopped && activity.fromPlayer) {
                    View pager = activity.pager;
                    if (pager == null) {
                        WidgetHelper.throwUninitialized("pager");
                        throw null;
                    }
                    // Fades the grid to full opacity over 100 ms; step 3 runs from the fade's end
                    // action.
                    pager.animate().alpha(1.0F).setDuration(100L).withEndAction(new QuadStepRunnable(activity, 3)).start();
                }
                return;
            default:
                if (!activity.stopped && activity.fromPlayer) {
                    // Clearing fromPlayer first makes any later run of steps 1 to 3 do nothing.
                    activity.fromPlayer = false;
                    activity.animationPending = false;
                    String token = activity.entryToken;
                    Reference reference;
                    PlayerActivity playerActivity;
                    // The player is held through a WeakReference, so get may return null once it
                    // has been collected; the token entry is removed either way.
                    if (token != null && (reference = (WeakReference) ActivityRegistry.pendingActivities.get(token)) != null) {
                        playerActivity = (PlayerActivity) reference.get();
                    } else {
                        playerActivity = null;
                    }
                    if (token != null) {
                        ActivityRegistry.pendingActivities.remove(token);
                    }
                    if (playerActivity != null) {
                        // The player's own focus token is dropped from the registry and cleared,
                        // gridSuspended is set, and then its pager is released.
                        String focusToken = playerActivity.lastFocusToken;
                        if (focusToken != null) {
                            ActivityRegistry.pendingActivities.remove(focusToken);
                        }
                        playerActivity.lastFocusToken = null;
                        playerActivity.gridSuspended = true;
                        VideoPager playerPager = playerActivity.pager;
                        if (playerPager == null) {
                            WidgetHelper.throwUninitialized("pager");
                            throw null;
                        }
                        playerPager.release();
                    }
                    activity.entryToken = null;
                    CameraGridLayout pager = activity.pager;
                    if (pager == null) {
                        WidgetHelper.throwUninitialized("pager");
                        throw null;
                    }
                    // The grid leaves focus mode with animation, and QuadActivityAction with 0 is
                    // passed along.
                    pager.unfocus(true, new QuadActivityAction(activity, 0));
                }
                return;
        }
    }
}
