package unnamed;

import java.util.Collection;

/**
 * Collection size helpers.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * The size of a collection, 10 for any other iterable; used as a list capacity.
     */
    public static int sizeOrDefault(Iterable iterable) {
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        return 10;
    }
}
