/*
 * Wrapper that marks a BaseState as removed; its text form is Removed[entry].
 */
package unnamed;

public final class RemovedItem {
    public final BaseState entry;

    public RemovedItem(BaseState entry) {
        this.entry = entry;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.entry + "]";
    }
}
