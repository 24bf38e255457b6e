/*
 * A reply handle for one responder to a key event. Its first call records the answer on the shared
 * PendingKeyEvent, and later calls only log an error.
 */
package unnamed;

public final class OnceKeyEventCallback {
    public Object owner;
    public boolean handled = false;

    public void onKeyEventHandled(boolean canHandle) {
        if (!handled) {
            handled = true;
            PendingKeyEvent pending = (PendingKeyEvent) this.owner;
            // owner must be a PendingKeyEvent. The OR keeps the event marked handled once any
            // responder has claimed it; for example, replies false then true give true.
            int remaining = --pending.pendingReplies;
            boolean eventHandled = pending.handled = canHandle | pending.handled;
            // Once every responder has replied and none handled it, pass the event on.
            if (remaining == 0 && !eventHandled) {
                pending.manager.onUnhandled(pending.event);
            }
            return;
        }
        Logger.error("The onKeyEventHandledCallback should be called exactly once.");
    }
}
