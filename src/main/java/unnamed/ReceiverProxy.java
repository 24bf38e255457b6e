package unnamed;

import android.os.IBinder;

/**
 * Receiver in another process, reached through its binder.
 */
public final class ReceiverProxy implements ReceiverInterface {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
