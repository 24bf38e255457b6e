/*
 * Mutable record of one key event: its outstanding reply count, its handled flag, and the manager
 * told of unhandled events.
 */
package unnamed;

import android.view.KeyEvent;

public final class PendingKeyEvent {
    public int pendingReplies;
    public boolean handled;
    public KeyEvent event;
    public Manager manager;

    public interface Manager {
        void onUnhandled(KeyEvent event);
    }
}
