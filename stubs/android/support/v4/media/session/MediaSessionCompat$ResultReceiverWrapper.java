// Stand-in for android.support.v4.media.session.MediaSessionCompat.ResultReceiverWrapper (support-v4 media, not served); only the members the app's parcel creator calls.
package android.support.v4.media.session;

import android.os.ResultReceiver;

public final class MediaSessionCompat$ResultReceiverWrapper {
    public ResultReceiver c;
}
