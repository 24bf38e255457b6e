/*
 * Pairs a modifier mask with the key entries it covers.
 */
package unnamed;

public final class ModifierMapping {
    public final int mask;
    public final KeyMappingEntry[] keys;

    public ModifierMapping(int mask, KeyMappingEntry[] keys) {
        this.mask = mask;
        this.keys = keys;
    }
}
