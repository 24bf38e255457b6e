/*
 * entrySet always returns an empty set, so AbstractMap's size is 0 and every get returns null; one
 * shared INSTANCE serves all uses.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The shared immutable empty map.
 */
public final class ImmutableEmptyMap extends AbstractMap implements Serializable {
    public static final ImmutableEmptyMap INSTANCE = new ImmutableEmptyMap();

    private ImmutableEmptyMap() {
    }

    @Override
    public final Set entrySet() {
        return Collections.emptySet();
    }
}
