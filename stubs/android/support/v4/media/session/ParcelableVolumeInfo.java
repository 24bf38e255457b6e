// Stand-in for android.support.v4.media.session.ParcelableVolumeInfo (support-v4 media, not served); only the members the app's parcel creator calls.
package android.support.v4.media.session;

public final class ParcelableVolumeInfo {
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
}
