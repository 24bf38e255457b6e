package unnamed;

/**
 * Element that installs a value on the thread while a coroutine runs there.
 */
public interface SlotCallback extends ContextElement {
}
