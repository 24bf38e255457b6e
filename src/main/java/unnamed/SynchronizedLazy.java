/*
 * Computes a value on the first call to getValue using double-checked locking, then returns the
 * cached value. The initializer is dropped once it has run.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {
    public Callback initializer;
    public volatile Object value;

    public SynchronizedLazy(Callback initializer) {
        this.initializer = initializer;
        // The UNINITIALIZED sentinel marks that nothing has been computed yet, so a computed null
        // is still cached and is not recomputed.
        this.value = RecorderConfigManager.UNINITIALIZED;
        this.lock = this;
    }

    public final Object lock;

    public final Object getValue() {
        Object current = this.value;
        RecorderConfigManager uninitialized = RecorderConfigManager.UNINITIALIZED;
        // Once the value is set, the volatile read avoids taking the lock. The second read under
        // the lock stops two threads from both running the initializer.
        if (current == uninitialized) {
            synchronized (this.lock) {
                current = this.value;
                if (current == uninitialized) {
                    Callback init = this.initializer;
                    // If the initializer throws, value stays UNINITIALIZED and the initializer is
                    // kept, so a later call tries again.
                    current = init.invoke();
                    this.value = current;
                    // Clearing the initializer after a successful run releases whatever it refers
                    // to.
                    this.initializer = null;
                }
            }
        }
        return current;
    }

    @Override
    public final String toString() {
        Object current = this.value;
        if (current != RecorderConfigManager.UNINITIALIZED) {
            // Reached only after initialization, so getValue returns the cached value without
            // locking.
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
