/*
 * Wraps a Java Class as a class container; two wrappers are equal exactly when their Class objects
 * are equal, and the hash code follows that Class.
 */
package unnamed;

public final class ClassReference implements JClassContainer {
    public final Class jClass;

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null or any other type is unequal.
        if (obj instanceof ClassReference) {
            Class cls = ((ClassReference) obj).jClass;
            if (this.jClass.equals(cls)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
