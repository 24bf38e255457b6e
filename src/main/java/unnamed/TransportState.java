package unnamed;

/**
 * Type of SessionHolder.transport; nothing reads it.
 */
public final class TransportState {
}
