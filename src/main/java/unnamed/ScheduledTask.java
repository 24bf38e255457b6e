/*
 * Wraps a Runnable with the nano-time stamp and task context held by TaskBase, runs it directly,
 * and describes it by class name, identity hash, time and context.
 */
package unnamed;

public final class ScheduledTask extends TaskBase {
    public final Runnable task;

    public ScheduledTask(Runnable runnable, long nanoTime, TaskContext taskContext) {
        super(nanoTime, taskContext);
        this.task = runnable;
    }

    @Override
    public final void run() {
        try {
            this.task.run();
        } finally {
            // Runs after the task whether or not it throws; any exception from the task still
            // propagates.
            this.taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        Runnable runnable = this.task;
        return "Task[" + runnable.getClass().getSimpleName() + "@" + WidgetUtil.identityHashHex(runnable) + ", " + this.nanoTime + ", " + this.taskContext + "]";
    }
}
