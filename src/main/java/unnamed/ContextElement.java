package unnamed;

/**
 * A context holding one element, found under getKey.
 */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
