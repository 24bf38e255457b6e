/*
 * Runnable subtype that adds no methods of its own.
 */
package unnamed;

public interface CompletionCallback extends Runnable {
}
