/*
 * Holds one fixed Thread and returns it through the ThreadProvider getThread override.
 */
package unnamed;

public final class ThreadWrapper extends ThreadProvider {
    public final Thread thread;

    public ThreadWrapper(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread getThread() {
        return this.thread;
    }
}
