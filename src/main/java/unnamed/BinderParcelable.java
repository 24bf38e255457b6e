/*
 * A parcelable that is written as a binder. The first write creates one CommandBinder around this
 * object, and later writes reuse it. onCommand does nothing and may be overridden by a subclass.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderParcelable implements Parcelable {
    public ReceiverInterface binder;

    @Override
    public final int describeContents() {
        return 0;
    }

    public void onCommand(int command, Bundle args) {
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Synchronized so that two concurrent writes cannot each create a binder for the same
        // object.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new CommandBinder(this);
            }
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }

    public static final Parcelable.Creator<BinderParcelable> CREATOR = new MediaParcelCreator(10);
}
