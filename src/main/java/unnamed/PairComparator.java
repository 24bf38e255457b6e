/*
 * Orders two TimeRange objects by the natural order of their start values; any other argument type
 * throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class PairComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((Comparable) ((TimeRange) first).start).compareTo(((TimeRange) second).start);
    }
}
