package unnamed;

/**
 * Event loop of one thread. useCount counts unconfined runs in its high 32 bits; tasks queued
 * meanwhile wait in unconfinedQueue.
 */
public abstract class ThreadProvider {
    public long useCount;
    public TaskQueue unconfinedQueue;

    public abstract Thread getThread();

    public final void incrementUseCount(boolean unconfined) {
        this.useCount += unconfined ? 4294967296L : 1L;
    }

    public final void decrementUseCount() {
        this.useCount -= 4294967296L;
    }

    public final boolean processUnconfinedEvent() {
        TaskQueue queue = this.unconfinedQueue;
        Runnable task = queue == null ? null : (Runnable) queue.pollFirst();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
