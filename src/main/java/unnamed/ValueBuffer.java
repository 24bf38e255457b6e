/*
 * offer and closeOrCancel share the object lock. After a close, each offer returns a Failure
 * carrying the close cause, or an IllegalStateException when the cause was null, instead of adding
 * the value. Only the first close or cancel records its cause and returns true. That call then
 * swaps closeHandler for a marker and calls any handler that was registered.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Unbounded buffer of sent values. Closing it is final; cancelling also drops the buffered values.
 * closeHandler holds a registered CauseHandler or a ChannelMarkers marker.
 */
public final class ValueBuffer {
    public static final AtomicReferenceFieldUpdater CLOSE_HANDLER = AtomicReferenceFieldUpdater.newUpdater(ValueBuffer.class, Object.class, "closeHandler");
    private volatile Object closeHandler;
    private final ArrayDeque<Object> values = new ArrayDeque<>();
    private boolean closed;
    private Throwable closeCause;

    public final synchronized Throwable closeCause() {
        return this.closeCause;
    }

    public final synchronized Object offer(Object element) {
        if (this.closed) {
            return new Failure(this.closeCause != null ? this.closeCause : new IllegalStateException("Channel was closed"));
        }
        this.values.add(element);
        return kotlin.Unit.INSTANCE;
    }

    public final boolean closeOrCancel(Throwable cause, boolean cancel) {
        synchronized (this) {
            if (cancel) {
                // Clearing happens before the closed check, so a cancel after a close still drops
                // buffered values but returns false.
                this.values.clear();
            }
            if (this.closed) {
                return false;
            }
            this.closed = true;
            this.closeCause = cause;
        }
        Object handler;
        do {
            handler = CLOSE_HANDLER.get(this);
        } while (!CLOSE_HANDLER.compareAndSet(this, handler, handler == null ? ChannelMarkers.HANDLER_CLOSED : ChannelMarkers.HANDLER_INVOKED));
        if (handler != null) {
            ((CauseHandler) handler).handle(cause);
        }
        return true;
    }
}
