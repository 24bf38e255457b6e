package unnamed;

/**
 * Holds a removed BaseState; toString prints it as Removed[entry].
 */
public final class RemovedItem {
    public final BaseState entry;

    public RemovedItem(BaseState baseState) {
        this.entry = baseState;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.entry + "]";
    }
}
