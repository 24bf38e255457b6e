package unnamed;

public final class RuntimeFlags {
    public static final int value = 0;
}
