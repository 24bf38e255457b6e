package unnamed;

/**
 * Receives a single reply message of any type through onMessage.
 */
public interface KeyEventReplyHandler {
    void onMessage(Object message);
}
