package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapUtils extends WidgetHelper {
    /**
     * With no pairs, returns the shared immutable empty map. Otherwise keeps insertion order, and
     * a repeated key keeps its first position but takes the last value.
     */
    public static Map mapOf(Pair... pairArr) {
        if (pairArr.length > 0) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity(pairArr.length));
            int length = pairArr.length;
            for (int i = 0; i < length; i++) {
                Pair pair = pairArr[i];
                linkedHashMap.put(pair.first, pair.second);
            }
            return linkedHashMap;
        }
        return ImmutableEmptyMap.INSTANCE;
    }

    /**
     * Tells a key mapped to null (returns null) apart from an absent key (throws).
     */
    public static Object getOrThrow(String str, Map map) {
        Object obj = map.get(str);
        if (obj != null) {
            return obj;
        }
        if (!map.containsKey(str)) {
            throw new NoSuchElementException("Key " + str + " is missing in the map.");
        }
        return null;
    }

    /**
     * Sizes a hash map so i entries fit under the 0.75 load factor without rehashing; for example,
     * 12 gives 17. Negative input passes through unchanged.
     */
    public static int mapCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) ((((float) i) / 0.75f) + 1.0f);
        }
        // From 2^30 upward the division could overflow int, so the capacity is clamped.
        return Integer.MAX_VALUE;
    }
}
