/*
 * Subclass of WindowInsetsCompatBuilder that adds no behaviour of its own.
 */
package unnamed;

public final class NoOpOverlay extends WindowInsetsCompatBuilder {
}
