package unnamed;

/**
 * Result flag written on the worker and read on the UI thread after a Handler post.
 */
public final class BooleanHolder {
    public boolean value;
}
