/*
 * Value holder whose equals and hashCode follow the display feature list, so two infos with equal
 * lists are equal and hash alike.
 */
package unnamed;

import java.util.List;

/**
 * The window layout delivered to consumers: its display features.
 */
public final class LayoutInfo {
    public final List displayFeatures;

    public LayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof LayoutInfo && this.displayFeatures.equals(((LayoutInfo) obj).displayFeatures));
    }

    @Override
    public final int hashCode() {
        return this.displayFeatures.hashCode();
    }

    @Override
    public final String toString() {
        // An empty feature list prints as "LayoutInfo{ DisplayFeatures[[]] }".
        return "LayoutInfo{ DisplayFeatures[" + this.displayFeatures + "] }";
    }
}
