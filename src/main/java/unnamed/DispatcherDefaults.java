package unnamed;

public final class DispatcherDefaults {
    public static final int INIT_MARKER = 0;
}
