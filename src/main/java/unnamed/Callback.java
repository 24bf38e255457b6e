package unnamed;

/**
 * Zero-argument function; the result is untyped.
 */
public interface Callback {
    Object invoke();
}
