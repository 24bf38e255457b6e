package unnamed;

/**
 * Mutable holder shared between an owner and its helpers: a value and an installed listener.
 */
public final class SharedState {
    public Object value;
    public Object listener;
}
