package unnamed;

/** State of a resolvable future, the target of the AtomicUpdaters field updaters. */
public class FutureBase {
    public volatile Object value;
    public volatile ListenerNode listeners;
    public volatile WaiterNode waiters;
}
