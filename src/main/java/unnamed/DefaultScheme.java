/*
 * A single shared dispatcher that runs each block on the common fork-join pool and reports itself
 * by the name that toString returns.
 */
package unnamed;

import java.util.concurrent.ForkJoinPool;

/**
 * The default dispatcher: the common fork-join pool.
 */
public final class DefaultScheme extends CoroutineDispatcher {
    public static final DefaultScheme INSTANCE = new DefaultScheme();

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        // The context is not consulted, so every block goes to the same shared pool whatever its
        // coroutine.
        ForkJoinPool.commonPool().execute(block);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
