/*
 * Limits how many blocks run at once on a delegate dispatcher. dispatch queues each block and,
 * while runningWorkers is below parallelism, claims a slot under lock and hands the delegate a
 * WorkerTask carrying the next queued block. takeNextTask gives a slot back only after finding the
 * queue empty under that same lock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class BoundedDispatcher extends CoroutineDispatcher implements LimitedParallelism {
    public final CoroutineDispatcher delegate;
    public final int parallelism;
    public final TaskQueue taskQueue;
    public final Object lock;
    public static final AtomicIntegerFieldUpdater workerCountUpdater;
    // number of workers currently running on the delegate, updated through workerCountUpdater
    private volatile int runningWorkers;

    static {
        workerCountUpdater = AtomicIntegerFieldUpdater.newUpdater(BoundedDispatcher.class, "runningWorkers");
    }

    public BoundedDispatcher(CoroutineDispatcher dispatcher, int maxParallelism) {
        this.delegate = dispatcher;
        this.parallelism = maxParallelism;
        this.taskQueue = new TaskQueue();
        this.lock = new Object();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        taskQueue.add(block);
        AtomicIntegerFieldUpdater counter = workerCountUpdater;
        // The count is checked again under lock so two callers cannot both take the last slot;
        // when every slot is taken the block just stays queued.
        if (counter.get(this) < parallelism) {
            synchronized (lock) {
                if (counter.get(this) >= parallelism) {
                    return;
                }

                counter.incrementAndGet(this);
            }

            Runnable next = takeNextTask();
            // A null means another caller already took the queued block, and takeNextTask has
            // already released the slot, so nothing is dispatched.
            if (next != null) {
                WorkerTask worker = new WorkerTask(this, next);
                delegate.dispatch(this, worker);
            }
        }
    }

    public final Runnable takeNextTask() {
        while (true) {
            Runnable nextTask = (Runnable)taskQueue.poll();
            if (nextTask != null) {
                return nextTask;
            }

            synchronized (lock) {
                AtomicIntegerFieldUpdater counterUpdater = workerCountUpdater;
                counterUpdater.decrementAndGet(this);
                // Releasing the slot and checking size under the lock means a block added after
                // the failed poll is either seen here, so the slot is re-taken and polling
                // repeats, or its dispatch call finds a free slot.
                if (taskQueue.size() == 0) {
                    return null;
                }

                counterUpdater.incrementAndGet(this);
            }
        }
    }
}
