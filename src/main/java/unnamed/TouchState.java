package unnamed;

/** A float that a touch listener keeps between events. */
public final class TouchState {
    public float value;
}
