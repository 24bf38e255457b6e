/*
 * On release, tears down what the owner Listener holds: each disposable listener, every view in
 * the primary and secondary controllers, and finally the binding's data. onAttach does nothing.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashSet;

public final class ShutdownCallback implements EngineLifecycleListener {
    public final Listener owner;

    @Override
    public final void release() {
        Listener owner = this.owner;
        for (EngineLifecycleListener disposable : (HashSet<EngineLifecycleListener>) owner.disposables) {
            disposable.release();
        }

        PrimaryViewController primary = owner.primaryViews;
        SparseArray views = primary.views;
        // Always disposes the key at index 0, so the loop ends only once views is empty.
        while (views.size() > 0) {
            int key = views.keyAt(0);
            primary.channel.disposeView(key);
        }

        SecondaryViewController secondary = owner.secondaryViews;
        SparseArray secondaryViews = secondary.views;
        while (secondaryViews.size() > 0) {
            int key = secondaryViews.keyAt(0);
            secondary.channel.disposeView(key);
        }

        owner.binding.data = null;
    }

    @Override
    public final void onAttach() {
    }

    public ShutdownCallback(Listener owner) {
        this.owner = owner;
    }
}
