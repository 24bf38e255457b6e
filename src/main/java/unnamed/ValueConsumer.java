package unnamed;

/**
 * Receives one value, e.g. a window layout.
 */
public interface ValueConsumer {
    void accept(Object value);
}
