/*
 * Mutable pair holding a TransportState and a SessionState, both null until assigned.
 */
package unnamed;

public final class SessionHolder {
    public TransportState transport;
    public SessionState session;
}
