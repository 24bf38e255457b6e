/*
 * Holds a value array and a callback array of the same fixed size.
 */
package unnamed;

public final class SlotTable {

    public final Object[] values;
    public final SlotCallback[] callbacks;

    public SlotTable(int size, CoroutineContext context) {
        this.values = new Object[size];
        this.callbacks = new SlotCallback[size];
    }
}
