package unnamed;

/** An int that a touch listener keeps between events. */
public final class TouchAnchor {
    public int value;

    public final void setValue(int value) {
        this.value = value;
    }
}
