package unnamed;

/**
 * Final pair that maps one physical key code to one logical key code.
 */
public final class KeyMappingEntry {
    public final long physicalKey;
    public final long logicalKey;

    public KeyMappingEntry(long physicalKey, long logicalKey) {
        this.physicalKey = physicalKey;
        this.logicalKey = logicalKey;
    }
}
