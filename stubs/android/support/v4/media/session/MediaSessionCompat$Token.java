// Stand-in for android.support.v4.media.session.MediaSessionCompat.Token (support-v4 media, not served); only the members the app's parcel creator calls.
package android.support.v4.media.session;

public final class MediaSessionCompat$Token {
    public final Object inner;

    public MediaSessionCompat$Token(Object inner) {
        this.inner = inner;
    }
}
