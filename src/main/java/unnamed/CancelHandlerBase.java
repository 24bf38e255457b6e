package unnamed;

/**
 * A node that is told when its job is cancelled.
 */
public abstract class CancelHandlerBase extends JobBackedNode {
}
