package unnamed;

/**
 * A waiter's completed state: the result and the cancellation handle that came with it.
 */
public final class Cancellable {
    public final Object result;
    public final Object handle;

    public Cancellable(Object result, Object handle) {
        this.result = result;
        this.handle = handle;
    }
}
