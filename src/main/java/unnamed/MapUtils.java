/*
 * Small map helpers: build an insertion-ordered map from pairs, read a key that must be present,
 * and pick an initial hash-map capacity.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapUtils extends WidgetHelper {
    public static Map mapOf(Pair... pairs) {
        // Empty input returns the shared ImmutableEmptyMap.INSTANCE instead of allocating a map.
        if (pairs.length > 0) {
            LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
            int length = pairs.length;
            for (int i = 0; i < length; i++) {
                Pair pair = pairs[i];
                // A duplicate first value overwrites the earlier value but keeps the earlier
                // insertion position.
                map.put(pair.first, pair.second);
            }
            return map;
        }
        return ImmutableEmptyMap.INSTANCE;
    }

    public static Object getOrThrow(String key, Map map) {
        Object value = map.get(key);
        // A null result is ambiguous, so containsKey tells a key mapped to null (returns null)
        // from an absent key (throws).
        if (value != null) {
            return value;
        }
        if (!map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return null;
    }

    /**
     * Sizes a hash map so expectedSize entries fit under the 0.75 load factor without rehashing; for example,
     * 12 gives 17. Negative input passes through unchanged.
     */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        // Sizes 0 to 2 get one extra slot, for example 2 gives 3.
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        // Below 2^30 the load-factor division is used; at or above it the largest int is returned.
        if (expectedSize < 1073741824) {
            return (int) ((((float) expectedSize) / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
