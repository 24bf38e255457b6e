// Stand-in for android.support.v4.media.MediaMetadataCompat (support-v4 media, not served); only the members the app's parcel creator calls.
package android.support.v4.media;

import android.os.Parcel;

public final class MediaMetadataCompat {
    public MediaMetadataCompat(Parcel parcel) {
    }
}
