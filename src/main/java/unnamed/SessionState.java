package unnamed;

/**
 * Type of SessionHolder.session; nothing reads it.
 */
public final class SessionState {
}
