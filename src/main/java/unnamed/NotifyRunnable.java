package unnamed;

/**
 * Kind 2: tells a snapshot callback that the native preview library is missing.
 */
public final class NotifyRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public NotifyRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((BinaryFunction) target).apply(null, new IllegalStateException("Brak biblioteki podgl\u0105du kamery."));
    }
}
