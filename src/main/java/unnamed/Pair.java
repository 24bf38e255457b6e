/*
 * Immutable, serialisable two-value tuple whose equality and hash use both slots with nulls
 * allowed, printed as (first, second).
 */
package unnamed;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {

    public final A first;

    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        if (!WidgetHelper.objectsEqual(this.first, pair.first)) {
            return false;
        }
        if (!WidgetHelper.objectsEqual(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object firstValue = this.first;
        int secondHash = 0;
        // A null slot hashes as 0, e.g. a first hash of 3 and a null second give 3*31+0 = 93.
        int hashCode = (firstValue == null ? 0 : firstValue.hashCode()) * 31;
        Object secondValue = this.second;
        if (secondValue != null) {
            secondHash = secondValue.hashCode();
        }
        return hashCode + secondHash;
    }

    @Override
    public final String toString() {
        // String concatenation prints a null slot as null, e.g. (a, null).
        return "(" + this.first + ", " + this.second + ")";
    }
}
