/*
 * A single-method callback that receives a Throwable to handle.
 */
package unnamed;

public interface ExceptionHandler {
    void handle(Throwable exception);
}
