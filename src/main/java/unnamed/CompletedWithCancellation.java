package unnamed;

/**
 * A result that carries a cancellation callback; no such result is ever made.
 */
public final class CompletedWithCancellation {
    private CompletedWithCancellation() {
    }
}
