/*
 * Callback that takes a value and a continuation and returns an object.
 */
package unnamed;

public interface Operation {

    public abstract Object apply(Object value, Continuation continuation);
}
