package unnamed;

/** A thread blocked on a FutureBase. */
public final class WaiterNode {
    public volatile Thread thread;
    public volatile WaiterNode next;
}
