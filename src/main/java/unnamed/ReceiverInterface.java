package unnamed;

import android.os.IInterface;

/**
 * Binder interface of a command receiver.
 */
public interface ReceiverInterface extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
}
