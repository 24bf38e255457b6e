/*
 * Groups several small callbacks in one class and picks the behaviour by kind, casting target and
 * argument to the types that kind expects. Kinds 0, 1 and 4 return a Boolean, and kind 5 returns
 * the result of a device login. Kind 2 and the default case do UI work and return Unit.
 */
package unnamed;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class SwitchAction implements Callback {
    public final int kind;
    public final Object target;
    public final Object argument;

    public SwitchAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        boolean result;
        switch (this.kind) {
            case 0:
                RetryPolicy retryPolicy = (RetryPolicy) this.target;
                Callback safeSend = (Callback) this.argument;
                // Kind 0 yields true when the latch has already reached zero or the send reports
                // success. The send is not called once the latch is at zero.
                if (retryPolicy.latch.getCount() != 0 && !((Boolean) safeSend.invoke()).booleanValue()) {
                    result = false;
                    break;
                }
                result = true;
                break;
            case 1:
                PlaybackController controller = (PlaybackController) this.target;
                AtomicBoolean cancelled = (AtomicBoolean) this.argument;
                // Kind 1 yields true when the controller is closed or a non-null cancel flag is
                // set; a null flag counts as not cancelled.
                if (controller.closed.get() || (cancelled != null && cancelled.get())) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case 2:
                PlaybackActivity activity = (PlaybackActivity) this.target;
                PlaybackController activePlayer = (PlaybackController) this.argument;
                // Kind 2 only posts the update to the activity's handler, so the update runs later
                // on that handler's thread.
                activity.handler.post(new PlaybackUpdateTask(activity, activePlayer));
                return kotlin.Unit.INSTANCE;
            case 4:
                // True once the flag (a closed playlist or cancelled grid session) is set.
                return Boolean.valueOf(((AtomicBoolean) this.target).get());
            case 5:
                // Kind 5 logs in using the JSON configuration and a new device info object.
                return RecorderConfigManager.INSTANCE.loginDevice((JSONObject) this.target, new NET_DVR_DEVICEINFO_V30());
            // Any kind not listed above, including 3, is handled here.
            default:
                CameraGridLayout grid = (CameraGridLayout) this.target;
                Callback redraw = (Callback) this.argument;
                // Clears the focus and resets the scale of every cell on every page before
                // rebuilding. Pages are rebuilt only when a session exists. Redraw always runs
                // last.
                grid.focusedChannel = null;
                grid.focusProgress = 0.0f;
                Iterator pages = grid.pages.values().iterator();
                while (pages.hasNext()) {
                    Iterator cells = ((RowHolder) pages.next()).cells.iterator();
                    while (cells.hasNext()) {
                        ((ChannelCell) cells.next()).view.reapplyScale();
                    }
                }
                DownloadState session = grid.session;
                if (session != null) {
                    grid.rebuildPages(session);
                }
                redraw.invoke();
                return kotlin.Unit.INSTANCE;
        }
        // Only kinds 0 and 1 reach this line through break; the other cases return directly.
        return Boolean.valueOf(result);
    }
}
