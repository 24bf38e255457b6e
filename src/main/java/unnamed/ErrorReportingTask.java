/*
 * Coroutine whose handleError passes each error with its context to
 * PlayerUtils.handleCoroutineException and returns true, marking it handled.
 */
package unnamed;

public class ErrorReportingTask extends CoroutineBase {
    public ErrorReportingTask(CoroutineContext context, boolean active) {
        super(context, active);
    }

    @Override
    public final boolean handleError(Throwable e) {
        PlayerUtils.handleCoroutineException(this.context, e);
        return true;
    }
}
