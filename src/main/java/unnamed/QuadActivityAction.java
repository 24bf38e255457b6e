/*
 * Callback whose invoke branches on kind. It shows the header (unless the activity is finishing,
 * for kind 1), updates the title and starts the focus transition, finishes the activity, or by
 * default starts focusing the hovered channel. The default path changes state only when a channel
 * is hovered, the activity is neither stopped nor already exiting, and the pager is not focusing.
 * It then creates a fresh token and registers the activity under it in ActivityRegistry. It hides
 * the header and labels and asks the pager to focus the channel with a callback carrying that
 * token. If the pager refuses, the registration is removed and focus is closed.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import pl.welsano.xvms_mobile.QuadActivity;

/**
 * Runs one of several actions on the activity, picked by kind. Every branch returns
 * kotlin.Unit.INSTANCE.
 */
public final class QuadActivityAction implements Callback {
    /**
     * Values 0 to 3 pick the named branches; any other value takes the channel-focus branch.
     */
    public final int kind;
    public final QuadActivity activity;

    public QuadActivityAction(QuadActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        QuadActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.showHeader();
                return unit;
            case 1:
                if (!activity.isFinishing()) {
                    activity.showHeader();
                }
                return unit;
            case 2:
                activity.updateTitle();
                activity.startFocusTransition();
                return unit;
            case 3:
                activity.finish();
                return unit;
            default:
                // With no hovered channel there is nothing to focus, and the call does nothing.
                Number hovered = activity.hoveredChannel;
                if (hovered != null) {
                    int channel = hovered.intValue();
                    // Because pendingExit is set below before focusing starts, a second invoke
                    // during a pending exit stops here instead of starting another focus.
                    if (!activity.stopped && !activity.pendingExit) {
                        CameraGridLayout pager = activity.pager;
                        if (pager == null) {
                            WidgetHelper.throwUninitialized("pager");
                            throw null;
                        } else if (!pager.getFocusing()) {
                            activity.pendingExit = true;
                            activity.exitHandled = false;
                            // A new random token identifies this focus attempt. The same string is
                            // stored on the activity, used as the registry key and handed to
                            // QuadFocusCallback.
                            String uuid = UUID.randomUUID().toString();
                            activity.currentToken = uuid;
                            LinkedHashMap activities = ActivityRegistry.activities;
                            Iterator it = activities.entrySet().iterator();
                            // Drop entries whose activity is gone or is this one before registering the new token.
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                // Entries are held as weak references, so a collected activity
                                // leaves a null referent, and such entries are removed here.
                                if (((WeakReference) entry.getValue()).get() == null || ((WeakReference) entry.getValue()).get() == activity) {
                                    it.remove();
                                }
                            }
                            activities.put(uuid, new WeakReference(activity));
                            // The queued hide is cancelled because the header is hidden right away.
                            activity.handler.removeCallbacks(activity.hideHeader);
                            View header = activity.header;
                            if (header == null) {
                                WidgetHelper.throwUninitialized("header");
                                throw null;
                            }
                            header.setVisibility(View.GONE);
                            CameraGridLayout labelsPager = activity.pager;
                            if (labelsPager == null) {
                                WidgetHelper.throwUninitialized("pager");
                                throw null;
                            }
                            labelsPager.setLabelsVisible(false);
                            CameraGridLayout focusPager = activity.pager;
                            if (focusPager == null) {
                                WidgetHelper.throwUninitialized("pager");
                                throw null;
                            } else if (!focusPager.focusChannel(channel, true, new QuadFocusCallback(activity, uuid, channel))) {
                                activities.remove(uuid);
                                activity.closeFocus(false);
                                return unit;
                            } else {
                                return unit;
                            }
                        }
                    } else {
                        return unit;
                    }
                }
                return unit;
        }
    }
}
