// Stand-in for androidx.versionedparcelable.ParcelImpl (androidx versionedparcelable AAR); only the constructor the app's parcel creator calls.
package androidx.versionedparcelable;

import android.os.Parcel;

public final class ParcelImpl {
    public ParcelImpl(Parcel parcel) {
    }
}
