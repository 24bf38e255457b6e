/*
 * In-process binder: the constructor attaches it as the local interface for DESCRIPTOR, so a
 * same-process caller's queryLocalInterface returns this object.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local binder of a BinderParcelable: a command (code and optional Bundle) goes to its onCommand.
 */
public final class CommandBinder extends Binder implements ReceiverInterface {
    public static final int CODE = IBinder.FIRST_CALL_TRANSACTION;
    public final BinderParcelable owner;

    public CommandBinder(BinderParcelable owner) {
        this.owner = owner;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Parcel layout for CODE: the interface token, the command int, then a presence flag; a
        // nonzero flag is followed by a Bundle, and zero leaves args null.
        if (code == CODE) {
            data.enforceInterface(DESCRIPTOR);
            int command = data.readInt();
            Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            this.owner.onCommand(command, args);
            return true;
        }
        // Other codes, including the ping and dump transactions, go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
