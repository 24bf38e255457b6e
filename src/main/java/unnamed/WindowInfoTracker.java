/*
 * Tracks window layout info for each activity through a sidecar backend, under one lock shared by
 * every tracker. When a listener is added for a new activity, the tracker registers that
 * activity's window token with the backend, or waits for the window to attach if it has no token.
 * For an activity already known, the new consumer receives the layout cached on an earlier entry.
 * Removing drops every entry for a consumer and unregisters each activity left without entries.
 * With no backend, or with a context that is not an activity, the consumer immediately receives an
 * empty layout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowInfoTracker implements ViewConfigurator {
    public static volatile WindowInfoTracker compatInstance;
    public final SidecarBackend client;
    public final CopyOnWriteArrayList listeners;
    /**
     * Static, so adds and removes on every tracker instance are serialized by one lock.
     */
    public static final ReentrantLock lock = new ReentrantLock();

    public WindowInfoTracker(SidecarBackend sidecar) {
        this.client = sidecar;
        this.listeners = new CopyOnWriteArrayList();
        if (sidecar != null) {
            // The backend receives a callback bound to this tracker only when a backend exists.
            sidecar.setCallback(new TrackerCallback(0, this));
        }
    }

    @Override
    public final void addLayoutListener(Context context, CallbackExecutor executor, ValueConsumer consumer) {
        Activity activity;
        // Only an Activity is registered; any other context falls through to the empty-layout
        // fallback below.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        EmptyList empty = EmptyList.INSTANCE;
        Object registered = null;
        if (activity != null) {
            ReentrantLock reentrantLock = lock;
            reentrantLock.lock();
            try {
                SidecarBackend sidecar = this.client;
                if (sidecar == null) {
                    // With no backend, the consumer receives an empty layout while the lock is
                    // held, and no entry is stored.
                    consumer.accept(new LayoutInfo(empty));
                    return;
                }
                CopyOnWriteArrayList listeners = this.listeners;
                boolean known = false;
                // An empty list skips the scan, which leaves known false.
                if (listeners == null || !listeners.isEmpty()) {
                    Iterator it = listeners.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (((ActivityLayoutEntry) it.next()).activity.equals(activity)) {
                            known = true;
                            break;
                        }
                    }
                }
                // The new entry is appended after the scan, so known reflects only earlier entries
                // for this activity.
                ActivityLayoutEntry activityLayoutEntry = new ActivityLayoutEntry(activity, executor, consumer);
                listeners.add(activityLayoutEntry);
                if (known) {
                    // Reuse the layout info already reported for this activity.
                    Iterator search = listeners.iterator();
                    // The first match is an earlier entry, because at least one exists and the new
                    // entry was appended last.
                    Object match;
                    while (true) {
                        if (!search.hasNext()) {
                            match = null;
                            break;
                        }
                        match = search.next();
                        if (activity.equals(((ActivityLayoutEntry) match).activity)) {
                            break;
                        }
                    }
                    ActivityLayoutEntry existing = (ActivityLayoutEntry) match;
                    LayoutInfo info = existing != null ? existing.info : null;
                    // If the earlier entry has no layout yet, the new consumer receives nothing at
                    // this point.
                    if (info != null) {
                        activityLayoutEntry.info = info;
                        activityLayoutEntry.consumer.accept(info);
                    }
                } else {
                    IBinder token = null;
                    Window window = activity.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            token = attributes.token;
                        }
                    }
                    // When no token is available, registration is deferred to an attach listener
                    // on the decor view.
                    if (token != null) {
                        sidecar.register(token, activity);
                    } else {
                        AttachListener attachListener = new AttachListener(sidecar, activity);
                        activity.getWindow().getDecorView().addOnAttachStateChangeListener(attachListener);
                    }
                }
            } finally {
                // Unlocked in finally, which also covers the early return taken when there is no
                // backend.
                reentrantLock.unlock();
            }
            // Marks that an activity was handled, so only a context that is not an activity
            // reaches the empty-layout fallback.
            registered = kotlin.Unit.INSTANCE;
        }
        if (registered == null) {
            consumer.accept(new LayoutInfo(empty));
        }
    }

    @Override
    public final void removeLayoutListener(ValueConsumer consumer) {
        lock.lock();
        try {
            // With no backend nothing is removed, since entries are added only when a backend
            // exists.
            if (this.client != null) {
                // Consumers are matched by identity, and every entry for this consumer is
                // collected, whatever activity it belongs to.
                ArrayList removed = new ArrayList();
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ActivityLayoutEntry entry = (ActivityLayoutEntry) it.next();
                    if (entry.consumer == consumer) {
                        removed.add(entry);
                    }
                }
                // The entries are removed first, so the checks below see only the entries that
                // remain.
                this.listeners.removeAll(removed);
                Iterator removedEntries = removed.iterator();
                // Unregister an activity once no remaining entry refers to it.
                entries:
                while (removedEntries.hasNext()) {
                    Activity activity = ((ActivityLayoutEntry) removedEntries.next()).activity;
                    CopyOnWriteArrayList listeners = this.listeners;
                    if (listeners == null || !listeners.isEmpty()) {
                        Iterator remaining = listeners.iterator();
                        while (remaining.hasNext()) {
                            // If two removed entries share an activity with no entry left,
                            // unregister is called once for each of them.
                            if (((ActivityLayoutEntry) remaining.next()).activity.equals(activity)) {
                                continue entries;
                            }
                        }
                    }
                    SidecarBackend sidecar = this.client;
                    if (sidecar != null) {
                        sidecar.unregister(activity);
                    }
                }
                return;
            }
        } finally {
            lock.unlock();
        }
    }
}
