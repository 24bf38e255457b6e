// Stand-in for android.support.v4.media.RatingCompat (support-v4 media, not served); only the members the app's parcel creator calls.
package android.support.v4.media;

public final class RatingCompat {
    public final int style;
    public final float value;

    public RatingCompat(int style, float value) {
        this.style = style;
        this.value = value;
    }
}
