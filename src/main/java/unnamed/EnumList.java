/*
 * Presents an array of enum constants as a fixed-size, random-access, read-only list. Lookups do
 * not scan the array. contains, indexOf and lastIndexOf read the slot at the element's ordinal and
 * accept it only if that slot holds the very same instance. This makes them constant-time, but it
 * assumes the array is laid out in ordinal order.
 */
package unnamed;

import java.io.Serializable;
import java.util.RandomAccess;

public final class EnumList extends ListBase implements RandomAccess, Serializable {
    /**
     * Kept as the array handed in, with no copy. Its length is the list size.
     */
    public final Enum[] constants;

    public EnumList(Enum[] entries) {
        super(0);
        this.constants = entries;
    }

    @Override
    public final int getSize() {
        return this.constants.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum entry = (Enum) obj;
        int ordinal = entry.ordinal();
        // Example: a constant with ordinal 2 matches only if constants[2] is that same instance.
        // An out-of-range ordinal yields null, which never equals a non-null entry, so the method
        // returns false.
        return ((ordinal < 0 || ordinal >= this.constants.length) ? null : this.constants[ordinal]) == entry;
    }

    @Override
    public final Object get(int index) {
        Enum[] constants = this.constants;
        int length = constants.length;
        // logOutOfBounds always throws; the return is never reached.
        if (index < 0 || index >= length) {
            Logger.logOutOfBounds("index: ", index, ", size: ", length);
            return null;
        }
        return constants[index];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        int ordinal = element.ordinal();
        if (((ordinal < 0 || ordinal >= this.constants.length) ? null : this.constants[ordinal]) == element) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        int ordinal = element.ordinal();
        // This is the same ordinal check as indexOf, so both methods always return the same index.
        if (((ordinal < 0 || ordinal >= this.constants.length) ? null : this.constants[ordinal]) == element) {
            return ordinal;
        }
        return -1;
    }
}
