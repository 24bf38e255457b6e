/*
 * Receives window layout updates, converts each into a LayoutInfo with WindowLayoutFactory and
 * pushes it to the registered listeners. One lock guards both the latest layout and the listener
 * set, so a listener added during an update sees the old layout and then the new one, or the new
 * one only.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutAdapter implements ValueConsumer, Consumer {
    public final Context context;
    public final ReentrantLock lock = new ReentrantLock();
    public final LinkedHashSet listeners = new LinkedHashSet();
    public LayoutInfo layoutInfo = null;

    public WindowLayoutAdapter(Context context) {
        this.context = context;
    }

    public final void addListener(ValueConsumer layoutCallback) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            LayoutInfo windowLayout = this.layoutInfo;
            if (windowLayout != null) {
                // A new listener first receives the last layout, if there is one, before it joins
                // the set.
                layoutCallback.accept(windowLayout);
            }
            // LinkedHashSet keeps registration order and ignores a listener added twice, although
            // the duplicate still receives the current layout above.
            this.listeners.add(layoutCallback);
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void onLayoutChanged(WindowLayoutInfo windowLayoutInfo) {
        windowLayoutInfo.getClass();
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // The layout is stored before notifying, and listeners run in registration order while
            // the lock is held.
            this.layoutInfo = WindowLayoutFactory.create(this.context, windowLayoutInfo);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((ValueConsumer) it.next()).accept(this.layoutInfo);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void accept(Object windowLayoutInfo) {
        // Shared entry point for both interfaces; any argument that is not a WindowLayoutInfo
        // fails the cast with ClassCastException.
        onLayoutChanged((WindowLayoutInfo) windowLayoutInfo);
    }
}
