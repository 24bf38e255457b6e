package unnamed;

/**
 * State of a waiter that is active, not yet resumed.
 */
public final class Reserved {
    public static final Reserved value = new Reserved();

    @Override
    public final String toString() {
        return "Active";
    }
}
