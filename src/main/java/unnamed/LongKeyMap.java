/*
 * HashMap with Long keys and Long values, with two constructors.
 */
package unnamed;

import java.util.HashMap;

public final class LongKeyMap extends HashMap<Long, Long> {
    public LongKeyMap() {
    }

    public LongKeyMap(int kind) {
    }
}
