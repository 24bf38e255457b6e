package unnamed;

/**
 * A step posted for a grid cell that can be removed from the handler again.
 */
public interface PendingTask extends Runnable {
}
