package unnamed;

/**
 * A scheduler task: submission time and task mode.
 */
public abstract class TaskBase implements Runnable {
    public long nanoTime;
    public TaskContext taskContext;

    public TaskBase(long nanoTime, TaskContext taskContext) {
        this.nanoTime = nanoTime;
        this.taskContext = taskContext;
    }
}
