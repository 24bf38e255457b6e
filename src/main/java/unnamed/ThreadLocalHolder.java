/*
 * Gives each thread a single ThreadProvider: the first call on a thread stores a ThreadWrapper
 * around that thread, and later calls on the same thread return the stored provider.
 */
package unnamed;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    public static final ThreadProvider getCurrent() {
        ThreadLocal local = threadLocal;
        ThreadProvider provider = (ThreadProvider) local.get();
        if (provider != null) {
            return provider;
        }
        ThreadWrapper wrapper = new ThreadWrapper(Thread.currentThread());
        local.set(wrapper);
        return wrapper;
    }
}
