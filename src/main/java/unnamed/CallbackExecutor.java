package unnamed;

import java.util.concurrent.Executor;

/**
 * Executor on which layout callbacks would run.
 */
public interface CallbackExecutor extends Executor {
}
