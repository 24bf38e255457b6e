package unnamed;

/**
 * Receives the result of a suspended computation: a value, or a Failure.
 */
public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
