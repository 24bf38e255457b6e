/*
 * Performs player screen actions for a PlayerActivity, with the integer passed at construction
 * choosing the action. invoke reads and writes the activity's fields directly, such as its views,
 * its mainStream, skipPip, finishing and sessionPending flags, and its autoHide state. From there
 * it posts HideRunnable work, starts other activities, or queues a ScreenshotTask on the pager's
 * executor. A view that is still null is reported through WidgetHelper.throwUninitialized with a
 * short name, and the throw null after it ends that branch if the helper returns.
 */
package unnamed;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import pl.welsano.xvms_mobile.PlaybackActivity;
import pl.welsano.xvms_mobile.PlayerActivity;
import pl.welsano.xvms_mobile.QuadTransitionActivity;

/**
 * Runs the action chosen by the id given at construction. Every branch returns kotlin.Unit.INSTANCE.
 */
public final class PlayerAction implements Callback {
    /**
     * Ids 0 to 10 have their own branches, and any other value, including a negative one, runs the
     * default branch.
     */
    public final int action;
    public final PlayerActivity activity;

    public PlayerAction(final PlayerActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                this.activity.resizeVideo();
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                TextView stateText = this.activity.stateText;
                if (stateText == null) {
                    WidgetHelper.throwUninitialized("state");
                    throw null;
                }
                stateText.setText("");
                // Because attaching is cleared here, HideRunnable mode 4 is posted only on the
                // first call made while attaching, and never once the activity is finishing.
                if (this.activity.attaching && !this.activity.finishing) {
                    this.activity.attaching = false;
                    View pager = this.activity.pager;
                    if (pager == null) {
                        WidgetHelper.throwUninitialized("pager");
                        throw null;
                    }
                    pager.postOnAnimation(new HideRunnable(this.activity, 4));
                }
                // sessionPending is set only when a matching request is found, so at most one
                // screenshot is attempted per activity even if this action runs again.
                if (!this.activity.sessionPending) {
                    // A missing widgetId extra is read as -1 and passed on as it is.
                    final Ticket request = WidgetPhotos.INSTANCE.getRequest(this.activity, this.activity.getIntent().getIntExtra("widgetId", -1), CaptureTrigger.CLICK);
                    // The request has to match both the recorder string from the launch intent and
                    // the channel this activity is showing.
                    if (request != null && request.recorder.equals(this.activity.getIntent().getStringExtra("recorder")) && request.channel == this.activity.channel) {
                        this.activity.sessionPending = true;
                        VideoPager pager = this.activity.pager;
                        if (pager == null) {
                            WidgetHelper.throwUninitialized("pager");
                            throw null;
                        }
                        CameraRequest recorder = pager.playlist;
                        if (recorder != null) {
                            // Only the slot at currentIndex is looked at, so a request for a page
                            // that is not on screen is dropped without queueing anything.
                            TaskHolder page = pager.slots.get(pager.currentIndex);
                            if (page != null) {
                                HikvisionCameraStream stream = page.stream;
                                // The task is queued only when all of these hold: the page has a
                                // stream, it is marked stopped, and the executor still accepts
                                // work. The playlist's JSON id and the page id must also match the
                                // request. optString gives an empty string when the id key is
                                // absent.
                                if (stream != null && page.stopped && !pager.executor.isShutdown() && request.recorder.equals(recorder.json.optString("id"))
                                        && request.channel == page.id) {
                                    pager.executor.execute(new ScreenshotTask(recorder, stream, pager, request, 0));
                                }
                            }
                        }
                    }
                }
                // A save that was held back is retried once here. The flag is cleared first, so a
                // retry that is denied again has to set it anew.
                if (this.activity.writeDenied) {
                    this.activity.writeDenied = false;
                    this.activity.savePhoto();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                this.activity.finish();
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                // The old value is read before the toggle and picks the label. When it was false
                // the mode is now main and the first label is shown, otherwise the second one. The
                // cameras are then reconnected with true.
                boolean mainStream = this.activity.mainStream;
                this.activity.mainStream = !mainStream;
                final TextView modeButton = this.activity.modeButton;
                if (modeButton == null) {
                    WidgetHelper.throwUninitialized("quality");
                    throw null;
                }
                String text;
                if (!mainStream) {
                    text = "Główny";
                }
                else {
                    text = "Płynny";
                }
                modeButton.setText(text);
                this.activity.connectCameras(true);
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                this.activity.skipPip = true;
                // skipPip is set before the new activity is started.
                this.activity.startActivity(new Intent(this.activity, PlaybackActivity.class).putExtra("recorder", this.activity.getIntent().getStringExtra("recorder")).putExtra("channel", this.activity.channel));
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                this.activity.savePhoto();
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                this.activity.openFloatingWindow();
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                this.activity.enterPip();
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                // Because of finishPending, this runs only once per finishing sequence, and a
                // destroyed activity is left alone. The pager's running animation is cancelled
                // before the blackout is cleared, and HideRunnable mode 5 is posted on the frame
                // for the next animation frame.
                if (this.activity.finishing && !this.activity.finishPending && !this.activity.isDestroyed()) {
                    this.activity.finishPending = true;
                    View pager = this.activity.pager;
                    if (pager == null) {
                        WidgetHelper.throwUninitialized("pager");
                        throw null;
                    }
                    pager.animate().cancel();
                    this.activity.setBlackout(false);
                    View frame = this.activity.frame;
                    if (frame == null) {
                        WidgetHelper.throwUninitialized("frame");
                        throw null;
                    }
                    frame.postOnAnimation(new HideRunnable(this.activity, 5));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                this.activity.connectCameras(false);
                return kotlin.Unit.INSTANCE;
            }
            case 10: {
                if (this.activity.isLandscape() && !this.activity.isInPictureInPictureMode()) {
                    final OnceKeyEventCallback autoHide = this.activity.autoHide;
                    // The outer check already makes sure the screen is landscape and not
                    // picture-in-picture, so this flips handled. From false it becomes true with a
                    // deadline 5000 ms ahead, so uptime 120000 gives 125000. From true it becomes
                    // false with no deadline. The controls are then refreshed from that state.
                    final boolean showAutoHide = !autoHide.handled && !this.activity.isInPictureInPictureMode();
                    final boolean landscape = this.activity.isLandscape();
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    autoHide.handled = showAutoHide;
                    Long deadline;
                    if (showAutoHide && landscape) {
                        deadline = uptimeMillis + 5000L;
                    }
                    else {
                        deadline = null;
                    }
                    autoHide.owner = deadline;
                    this.activity.updateControlsVisibility();
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                if (this.activity.isLandscape()) {
                    // If the activity behind currentFocusToken is still registered, this one just
                    // finishes. Otherwise a new token is registered, and the quad activity is
                    // started with request code 44.
                    if (ActivityRegistry.findActivity(this.activity.currentFocusToken) != null) {
                        this.activity.finish();
                    }
                    else {
                        this.activity.skipPip = true;
                        // The new random token is kept as lastFocusToken. It is also the registry
                        // key and the quadEntryToken extra, so the started activity can look this
                        // one up.
                        final String token = UUID.randomUUID().toString();
                        this.activity.lastFocusToken = token;
                        final LinkedHashMap map = ActivityRegistry.pendingActivities;
                        // drop entries whose activity is gone or is this one
                        Iterator iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            Object referent = ((WeakReference) entry.getValue()).get();
                            if (referent == null || referent == this.activity) {
                                iterator.remove();
                            }
                        }
                        // A WeakReference lets this activity be collected even while its entry is
                        // still in the registry.
                        map.put(token, new WeakReference<>(this.activity));
                        this.activity.startActivityForResult(new Intent(this.activity, QuadTransitionActivity.class).putExtra("recorder", this.activity.getIntent().getStringExtra("recorder")).putExtra("channel", this.activity.channel).putExtra("main", this.activity.mainStream).putExtra("quadEntryToken", token), 44);
                        // Passing 0 for both animations turns off the window transition for this
                        // start.
                        this.activity.overridePendingTransition(0, 0);
                    }
                }
                else {
                    // Outside landscape the action goes to the gesture handler, and no activity
                    // change happens.
                    GestureHandler gestures = this.activity.gestures;
                    if (gestures == null) {
                        WidgetHelper.throwUninitialized("gestures");
                        throw null;
                    }
                    gestures.handleAction();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
