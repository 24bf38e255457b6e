/*
 * Callback receiving a Throwable cause; the handling is left to implementers.
 */
package unnamed;

public interface CauseHandler {
    void handle(Throwable cause);
}
