/*
 * A stateless singleton handle whose dispose does nothing and whose handlesCancellation always
 * returns false, whatever cause it is given.
 */
package unnamed;

public final class NonDisposableHandle implements Disposable, ChildCancellable {
    public static final NonDisposableHandle instance = new NonDisposableHandle();

    @Override
    public final boolean handlesCancellation(Throwable cause) {
        return false;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
