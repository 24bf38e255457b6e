/*
 * A single Parcelable.Creator class that serves many parcelable types, picked by the kind fixed at
 * construction. Kinds 0 to 9 map to media browser, session, metadata, queue, token, volume,
 * playback, rating and versioned parcel types. Any other kind builds a BinderParcelable that holds
 * a receiver. createFromParcel and newArray switch on the same kind, so each instance's element
 * type and array type match. Kind 1 reads a framework MediaDescription and converts it to the
 * compat form, pulling the media URI and the null-bundle flag out of its extras.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$ResultReceiverWrapper;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.versionedparcelable.ParcelImpl;

public final class MediaParcelCreator implements Parcelable.Creator
{
    /**
     * Fixed per instance; any value outside 0 to 9 falls to the binder case in both methods.
     */
    public final int kind;

    public MediaParcelCreator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int kind = this.kind;
        ReceiverInterface receiver = null;
        Object result = null;
        switch (kind) {
            case 0: {
                return new MediaBrowserCompat$MediaItem(parcel);
            }
            case 1: {
                // Kind 1 unpacks a framework MediaDescription first; when that yields null, this
                // case returns null.
                final Object frameworkDescription = MediaDescription.CREATOR.createFromParcel(parcel);
                if (frameworkDescription != null) {
                    final MediaDescription description = (MediaDescription)frameworkDescription;
                    final String mediaId = description.getMediaId();
                    final CharSequence title = description.getTitle();
                    final CharSequence subtitle = description.getSubtitle();
                    final CharSequence descriptionText = description.getDescription();
                    final Bitmap iconBitmap = description.getIconBitmap();
                    final Uri iconUri = description.getIconUri();
                    Bundle extras = description.getExtras();
                    Uri mediaUri;
                    if (extras != null) {
                        // The extras are given this library's class loader before reading, so the
                        // stored Uri parcelable can be unmarshalled.
                        extras.setClassLoader(PlayerUtils.class.getClassLoader());
                        mediaUri = (Uri)extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                    }
                    else {
                        mediaUri = null;
                    }
                    if (mediaUri != null) {
                        // This runs only when the extras carried a URI. Extras that hold just the
                        // URI and the null-bundle flag (size 2) become null extras; otherwise both
                        // keys are stripped. For example, {MEDIA_URI, NULL_BUNDLE_FLAG} gives
                        // null, while {MEDIA_URI, k} keeps {k}.
                        if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                            extras = null;
                        }
                        else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI");
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                        }
                    }
                    // A URI taken from the extras wins over the description's own getMediaUri.
                    final Uri uri = mediaUri == null ? description.getMediaUri() : mediaUri;
                    final MediaDescriptionCompat compat = new MediaDescriptionCompat(mediaId, title, subtitle, descriptionText, iconBitmap, iconUri, extras, uri);
                    // Keeps the framework object on the compat description's k field.
                    compat.k = frameworkDescription;
                    result = compat;
                }
                return result;
            }
            case 2: {
                return new MediaMetadataCompat(parcel);
            }
            case 3: {
                return new MediaSessionCompat$QueueItem(parcel);
            }
            case 4: {
                // Kind 4 wraps the framework ResultReceiver read from the parcel.
                final MediaSessionCompat$ResultReceiverWrapper wrapper = new MediaSessionCompat$ResultReceiverWrapper();
                wrapper.c = ResultReceiver.CREATOR.createFromParcel(parcel);
                return wrapper;
            }
            case 5: {
                // readParcelable with a null loader falls back to the default class loader for the
                // token's inner object.
                final Parcelable parcelable = parcel.readParcelable(null);
                return new MediaSessionCompat$Token(parcelable);
            }
            case 6: {
                return new ParcelImpl(parcel);
            }
            case 7: {
                final ParcelableVolumeInfo info = new ParcelableVolumeInfo();
                // The five ints are read in the order c, e, f, g, d, and whatever writes this type
                // must emit them in that same order.
                info.c = parcel.readInt();
                info.e = parcel.readInt();
                info.f = parcel.readInt();
                info.g = parcel.readInt();
                info.d = parcel.readInt();
                return info;
            }
            case 8: {
                return new PlaybackStateCompat(parcel);
            }
            case 9: {
                // A rating is read as an int followed by a float, in that order.
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            }
            default: {
                final BinderParcelable binderParcelable = new BinderParcelable();
                // A null binder leaves the receiver null. An in-process binder whose local
                // interface for ReceiverInterface.DESCRIPTOR is a ReceiverInterface is used
                // directly. Any other binder is wrapped in a ReceiverProxy as its remote.
                final IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    final IInterface local = binder.queryLocalInterface(ReceiverInterface.DESCRIPTOR);
                    if (local != null && local instanceof ReceiverInterface) {
                        receiver = (ReceiverInterface)local;
                    }
                    else {
                        final ReceiverProxy proxy = new ReceiverProxy();
                        receiver = proxy;
                        proxy.remote = binder;
                    }
                }
                binderParcelable.binder = receiver;
                return binderParcelable;
            }
        }
    }

    @Override
    public final Object[] newArray(final int size) {
        // Mirrors the kinds of createFromParcel, with the default again covering every kind
        // outside 0 to 9.
        switch (this.kind) {
            default: {
                return new BinderParcelable[size];
            }
            case 9: {
                return new RatingCompat[size];
            }
            case 8: {
                return new PlaybackStateCompat[size];
            }
            case 7: {
                return new ParcelableVolumeInfo[size];
            }
            case 6: {
                return new ParcelImpl[size];
            }
            case 5: {
                return new MediaSessionCompat$Token[size];
            }
            case 4: {
                return new MediaSessionCompat$ResultReceiverWrapper[size];
            }
            case 3: {
                return new MediaSessionCompat$QueueItem[size];
            }
            case 2: {
                return new MediaMetadataCompat[size];
            }
            case 1: {
                return new MediaDescriptionCompat[size];
            }
            case 0: {
                return new MediaBrowserCompat$MediaItem[size];
            }
        }
    }
}
