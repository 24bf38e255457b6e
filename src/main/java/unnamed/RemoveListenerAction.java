package unnamed;

// remove listener action
public final class RemoveListenerAction implements Disposable {
    public final Owner owner;
    public final Listener listener;

    public RemoveListenerAction(Owner owner, Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void retain() {}

    @Override
    public final void dispose() {
        // Removes only this listener from the owner's list; retain does nothing.
        this.owner.listeners.remove(this.listener);
    }
}
