/*
 * A state handle that always reports itself active and not closed, and acts as its own parent.
 */
package unnamed;

public final class DefaultState extends BaseState implements StateHandle {
    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final DefaultState getParentHandle() {
        return this;
    }

    @Override
    public final boolean isClosed() {
        return false;
    }
}
