package unnamed;

/**
 * A child's link to its parent job. handlesCancellation says whether the parent took the child's
 * failure.
 */
public interface ChildCancellable extends Disposable {
    boolean handlesCancellation(Throwable cause);
}
