/*
 * Supplies a coroutine context on demand through its single get method.
 */
package unnamed;

public interface ContextProvider {

    public abstract CoroutineContext get();
}
