package unnamed;

public final class RemoveListenerAction implements EngineLifecycleListener {
    public final Owner owner;
    public final Listener listener;

    public RemoveListenerAction(Owner owner, Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void release() {}

    @Override
    public final void onAttach() {
        // Removes only this listener from the owner's list; release does nothing.
        this.owner.listeners.remove(this.listener);
    }
}
