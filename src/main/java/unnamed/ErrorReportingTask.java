package unnamed;

public class ErrorReportingTask extends BaseTask {
    public ErrorReportingTask(TaskContext context, boolean active) {
        super(context, active);
    }

    @Override
    public final boolean handleError(Throwable e) {
        IvmsBackupUtils.handleCoroutineException(this.context, e);
        return true;
    }
}
