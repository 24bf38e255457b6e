/*
 * Two named Decision markers for close-handler state, both built with code 3.
 */
package unnamed;

public final class ChannelMarkers {
    public static final Decision HANDLER_CLOSED = new Decision("CLOSE_HANDLER_CLOSED", 3);
    public static final Decision HANDLER_INVOKED = new Decision("CLOSE_HANDLER_INVOKED", 3);
}
