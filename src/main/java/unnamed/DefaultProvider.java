package unnamed;

/**
 * The IO dispatcher: at most 64 blocks at a time on the default dispatcher.
 */
public final class DefaultProvider extends CoroutineDispatcher {
    public static final DefaultProvider INSTANCE = new DefaultProvider();
    public final BoundedDispatcher pool = new BoundedDispatcher(DefaultScheme.INSTANCE, 64);

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        this.pool.dispatch(context, block);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
