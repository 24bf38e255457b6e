/*
 * Pairs an exception with a handled flag that can only go from 0 to 1. The flag is an int updated
 * through a field updater, so the switch is a single compare-and-set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Final state of a job or continuation that ended with an exception.
 */
public class CompletedExceptionally {
    private static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "handled");
    public final Throwable exception;
    private volatile int handled;

    public CompletedExceptionally(Throwable exception, boolean handled) {
        this.exception = exception;
        this.handled = handled ? 1 : 0;
    }

    /**
     * True only for the one caller that moves the flag from 0 to 1; false if it was built handled
     * or another call got there first.
     */
    public final boolean makeHandled() {
        return handledUpdater.compareAndSet(this, 0, 1);
    }

    @Override
    public String toString() {
        // Example: the runtime subclass's simple name, an at sign, WidgetUtil's identity hash
        // text, then the exception in brackets.
        return getClass().getSimpleName() + '@' + WidgetUtil.identityHashHex(this) + '[' + this.exception + ']';
    }
}
