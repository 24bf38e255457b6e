package unnamed;

public final class SchedulerSettings {
    public static final int VALUE = 0;
}
