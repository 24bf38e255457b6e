/*
 * Singleton context element that is also its own key, so get and minusKey only compare the asked
 * key with this one instance.
 */
package unnamed;

public final class ContextKeyElement implements ContextElement, ContextKey {

    public static final ContextKeyElement INSTANCE = new ContextKeyElement();

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return operation.apply(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return WidgetUtil.applyFlow(this, context);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        // getClass throws NullPointerException on a null key before the comparison runs.
        key.getClass();
        return WidgetHelper.objectsEqual(this, key) ? this : null;
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        key.getClass();
        return WidgetHelper.objectsEqual(this, key) ? EmptyContext.INSTANCE : this;
    }
}
