/*
 * apply ignores both of its arguments and always returns kotlin.Unit.INSTANCE.
 */
package unnamed;

/**
 * A two-argument listener that does nothing.
 */
public final class DefaultBiCallback implements BinaryFunction {
    public final int kind;

    public DefaultBiCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object first, Object second) {
        return kotlin.Unit.INSTANCE;
    }
}
