/*
 * Wraps a throwable as a result value, so resumeWith can tell failure from success with an
 * instanceof check. Two failures are equal when their exceptions are equal.
 */
package unnamed;

import java.io.Serializable;

/**
 * A failed result: resumeWith gets it in place of a value.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    public static Throwable exceptionOrNull(Object result) {
        // Any other value, null included, is treated as a success and yields null.
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    @Override
    public final boolean equals(Object other) {
        // Compares the exceptions through WidgetHelper.objectsEqual instead of by identity of the
        // wrappers.
        return other instanceof Failure && WidgetHelper.objectsEqual(this.exception, ((Failure) other).exception);
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ")";
    }
}
