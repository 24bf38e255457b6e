/*
 * Base for a context element that holds one key and acts as a context of only itself. fold applies
 * the operation once to this element, get and minusKey compare the given key with the stored one,
 * and plus defers to WidgetUtil.applyFlow.
 */
package unnamed;

public abstract class AbstractContextElement implements ContextElement {

    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return operation.apply(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return WidgetUtil.applyFlow(this, context);
    }

    @Override
    public ContextElement get(ContextKey contextKey) {
        contextKey.getClass();
        return WidgetHelper.objectsEqual(getKey(), contextKey) ? this : null;
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey contextKey) {
        contextKey.getClass();
        // Removing its own key leaves EmptyContext, and any other key leaves this element
        // unchanged.
        return WidgetHelper.objectsEqual(getKey(), contextKey) ? EmptyContext.INSTANCE : this;
    }
}
