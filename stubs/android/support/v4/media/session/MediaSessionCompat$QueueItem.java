// Stand-in for android.support.v4.media.session.MediaSessionCompat.QueueItem (support-v4 media, not served); only the members the app's parcel creator calls.
package android.support.v4.media.session;

import android.os.Parcel;

public final class MediaSessionCompat$QueueItem {
    public MediaSessionCompat$QueueItem(Parcel parcel) {
    }
}
