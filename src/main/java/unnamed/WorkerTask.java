package unnamed;

/**
 * Runs the bounded dispatcher's queued tasks until none is left. After every 16 tasks it yields
 * the thread by dispatching itself again, if the delegate asks for dispatch.
 */
public final class WorkerTask implements Runnable {
    public final BoundedDispatcher dispatcher;
    public Runnable currentTask;

    public WorkerTask(BoundedDispatcher dispatcher, Runnable first) {
        this.dispatcher = dispatcher;
        this.currentTask = first;
    }

    @Override
    public final void run() {
        int done = 0;
        while (true) {
            try {
                this.currentTask.run();
            } catch (Throwable e) {
                PlayerUtils.handleCoroutineException(EmptyContext.INSTANCE, e);
            }
            Runnable next = this.dispatcher.takeNextTask();
            if (next == null) {
                return;
            }
            this.currentTask = next;
            done++;
            if (done >= 16 && this.dispatcher.delegate.isDispatchNeeded()) {
                this.dispatcher.delegate.dispatch(this.dispatcher, this);
                return;
            }
        }
    }
}
