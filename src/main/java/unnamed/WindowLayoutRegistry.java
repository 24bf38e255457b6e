/*
 * Shares one window-layout adapter per context among listeners, through the extensions
 * WindowLayoutComponent. contexts maps each context to its adapter, and listeners maps each
 * consumer back to its context; one lock guards both maps. The first listener for a context
 * creates the adapter and subscribes it to the component. Removing the last consumer unsubscribes
 * the adapter and drops the context.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutRegistry implements ViewConfigurator {
    public final LinkedHashMap contexts;
    public final ReentrantLock lock;
    public final LinkedHashMap listeners;
    public final WindowLayoutComponent window;

    public WindowLayoutRegistry(WindowLayoutComponent windowLayoutComponent) {
        this.window = windowLayoutComponent;
        this.lock = new ReentrantLock();
        this.contexts = new LinkedHashMap();
        this.listeners = new LinkedHashMap();
    }

    @Override
    public final void addLayoutListener(Context context, CallbackExecutor executor, ValueConsumer consumer) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            LinkedHashMap contexts = this.contexts;
            // An existing adapter for the context only gains the consumer, and no new subscription
            // to the component is made.
            WindowLayoutAdapter adapter = (WindowLayoutAdapter) contexts.get(context);
            kotlin.Unit added = null;
            if (adapter != null) {
                adapter.addListener(consumer);
                // Adding a consumer again under another context overwrites its mapping, so removal
                // looks only at the most recent context.
                this.listeners.put(consumer, context);
                added = kotlin.Unit.INSTANCE;
            }
            // The maps and the adapter are filled before the subscription, so the adapter already
            // holds the consumer by the time the component is given it.
            if (added == null) {
                WindowLayoutAdapter newAdapter = new WindowLayoutAdapter(context);
                contexts.put(context, newAdapter);
                this.listeners.put(consumer, context);
                newAdapter.addListener(consumer);
                this.window.addWindowLayoutInfoListener(context, newAdapter);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void removeLayoutListener(ValueConsumer consumer) {
        LinkedHashMap contexts = this.contexts;
        LinkedHashMap listeners = this.listeners;
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // An unknown consumer, or a context without an adapter, returns with nothing changed.
            Context context = (Context) listeners.get(consumer);
            if (context == null) {
                return;
            }
            WindowLayoutAdapter adapter = (WindowLayoutAdapter) contexts.get(context);
            if (adapter == null) {
                return;
            }
            Set consumers = adapter.listeners;
            // The adapter's own lock guards its consumer set while the consumer is removed.
            ReentrantLock adapterLock = adapter.lock;
            adapterLock.lock();
            try {
                consumers.remove(consumer);
            } finally {
                adapterLock.unlock();
            }
            listeners.remove(consumer);
            // When no consumers remain, the context is dropped and the adapter unsubscribed, so a
            // later add creates a new adapter.
            if (consumers.isEmpty()) {
                contexts.remove(context);
                this.window.removeWindowLayoutInfoListener(adapter);
            }
        } finally {
            reentrantLock.unlock();
        }
    }
}
