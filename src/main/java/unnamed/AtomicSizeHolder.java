/*
 * Holds a volatile int that is changed atomically through a shared static field updater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class AtomicSizeHolder {
    public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(AtomicSizeHolder.class, "_size");
    private volatile int _size;
}
