/*
 * Unchecked illegal-state exception that also carries an integer error code next to its message.
 */
package unnamed;

public final class IllegalStateWithCode extends IllegalStateException {
    public final int errorCode;
    public IllegalStateWithCode(int code, String message) {
        super(message);
        this.errorCode = code;
    }
}
