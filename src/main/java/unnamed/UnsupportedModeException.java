package unnamed;

/**
 * Thrown when a lateinit property is read before it is set.
 */
public class UnsupportedModeException extends RuntimeException {
    public UnsupportedModeException(String message) {
        super(message);
    }
}
