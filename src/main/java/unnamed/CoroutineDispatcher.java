package unnamed;

/**
 * Runs the blocks of coroutines on its threads; found in a context under KEY.
 */
public abstract class CoroutineDispatcher extends AbstractContextElement {
    public static final ContextKey KEY = new ContextKey() {
    };

    public CoroutineDispatcher() {
        super(KEY);
    }

    public boolean isDispatchNeeded() {
        return true;
    }

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
