package unnamed;

/** Thrown when a switch over an enum meets a value it does not list. */
public final class UnmatchedBranchException extends RuntimeException {
    public UnmatchedBranchException() {
    }
}
