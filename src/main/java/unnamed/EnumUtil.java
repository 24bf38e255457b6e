package unnamed;

public final class EnumUtil {
    // An unboxed enum is 0 for null, otherwise its ordinal plus one.
    public static int ordinalOf(int unboxed) {
        if (unboxed == 0) throw new NullPointerException();
        return unboxed - 1;
    }
}
