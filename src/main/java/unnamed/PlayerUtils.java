/*
 * Static helpers shared by the player screens. applySlideTransition turns a drag offset and a
 * TransitionEffect into a pair of CameraPagePose values, applies them through applyTransform, and
 * orders the two views so the right one is on top. The button and gradient builders read the
 * "accent" colour from the "playback" preferences each time they run. The coroutine helpers claim
 * or create a ContinuationWaiter on a DispatchedContinuation's reusable slot, and they pass
 * uncaught coroutine errors to the registered handlers and to the thread's handler. The rest reads
 * app metadata, sorts out retryable failures, reads image size and rotation, sets window layout
 * flags and converts values for org.json.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welsano.xvms_mobile.PlayerActivity;

public abstract class PlayerUtils {
    public static final Marker unitMarker = new Marker();
    public static final Decision closedMarker = new Decision("CLOSED_EMPTY", 3);
    public static final Decision nullMarker = new Decision("NULL", 3);
    public static final Decision noneMarker = new Decision("NONE", 3);
    public static final Decision pendingMarker = new Decision("PENDING", 3);

    /**
     * The call is skipped when both throwables are the same object, since Throwable.addSuppressed
     * rejects self-suppression. Below KITKAT the cached reflective method is used, and nothing
     * happens if it is null. When sdkInt is null the direct call is used. Any failure, including a
     * reflective one, is rethrown unchecked through sneakyThrow.
     */
    public static void addSuppressedSafely(Throwable throwable, Throwable suppressed) {
        try {
            if (throwable != suppressed) {
                Integer sdkInt = BuildInfo.sdkInt;
                if (sdkInt != null && sdkInt < Build.VERSION_CODES.KITKAT) {
                    Method method = ThrowableReflection.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(throwable, suppressed);
                    }
                } else {
                    throwable.addSuppressed(suppressed);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Pivots are fractions of the view's own size, while translations are fractions of the
     * container's width and height. Camera distance is 8 times the larger of the two, and at least
     * 8. For example, 1080x1920 gives 15360.
     */
    public static void applyTransform(View view, CameraPagePose cameraPagePose, int containerWidth, int containerHeight) {
        float pivotX = view.getWidth() * cameraPagePose.pivotX;
        float pivotY = view.getHeight() * cameraPagePose.pivotY;
        float scale = cameraPagePose.scale;
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.setCameraDistance(8.0f * Math.max(1, Math.max(containerWidth, containerHeight)));
        view.setTranslationX(cameraPagePose.offsetX * containerWidth);
        view.setTranslationY(cameraPagePose.offsetY * containerHeight);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(cameraPagePose.rotation);
        // The poses carry no X rotation, so it is reset each time to clear any value set earlier.
        view.setRotationX(0.0f);
        view.setRotationY(cameraPagePose.rotationY);
        view.setAlpha(cameraPagePose.alpha);
    }

    public static Button createButton(Context context, String text, boolean accented, Callback callback) {
        // The stored accent is forced opaque, then its alpha is replaced with 0x66. For example,
        // accent 0xFF123456 gives a stroke of 0x66123456. When accented is false, a fixed colour
        // is used instead.
        int strokeColor = accented ? (context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xFF000000) & 0xFFFFFF | 0x66000000 : 872415231;
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius, sizes and padding are in dp scaled by density. The stroke width is
        // kept at 1 pixel or more, so density 0.75 gives 1 rather than 0.
        gradientDrawable.setCornerRadius((int)(10.0f * density));
        gradientDrawable.setColor(570425344);
        int strokeWidth = Math.max((int)(1.0f * density), 1);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(12.0f);
        button.setGravity(Gravity.CENTER);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setIncludeFontPadding(false);
        int textColor;
        if (accented) {
            // Each channel of the opaque accent is lightened on its own. For example, red 0x12
            // (18) becomes (int)(5.4 + 178.5) = 183.
            int accent = context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xFF000000;
            textColor = Color.rgb(lightenChannel(Color.red(accent)), lightenChannel(Color.green(accent)), lightenChannel(Color.blue(accent)));
        } else {
            textColor = -570425345;
        }
        button.setTextColor(textColor);
        // TextView and View each keep their own minimum, so both get the same value.
        int minWidth = (int)(64.0f * density);
        button.setMinWidth(minWidth);
        button.setMinimumWidth(minWidth);
        int minHeight = (int)(38.0f * density);
        button.setMinHeight(minHeight);
        button.setMinimumHeight(minHeight);
        int paddingX = (int)(12.0f * density);
        int paddingY = (int)(density * 8.0f);
        button.setPadding(paddingX, paddingY, paddingX, paddingY);
        button.setSingleLine(true);
        // The ripple draws over the rounded background using the accent with alpha 0x33. This
        // value is read from the preferences again and not reused from above.
        button.setBackground(new RippleDrawable(ColorStateList.valueOf((context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xFF000000) & 0xFFFFFF | 0x33000000), gradientDrawable, null));
        button.setOnClickListener(new ClickListener(3, callback));
        return button;
    }

    /**
     * The tag name is matched in any namespace, and only the first match in document order is
     * used. Its text is trimmed. When nothing matches, the result is the empty string, the same as
     * for an element whose text is blank.
     */
    public static final String getElementText(Element element, String tagName) {
        NodeList nodeList = element.getElementsByTagNameNS("*", tagName);
        if (nodeList.getLength() > 0) {
            String text = nodeList.item(0).getTextContent();
            return TextHelpers.trim(text).toString();
        }
        return "";
    }

    public static View createGradientView(PlayerActivity playerActivity) {
        View view = new View(playerActivity);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The accent at alpha 0x55 sits in the middle with fully transparent ends, which gives a
        // horizontal band that fades out to both sides.
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0, (playerActivity.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xFF000000) & 0xFFFFFF | 0x55000000, 0}));
        return view;
    }

    /**
     * Continuations that are not DispatchedContinuation always get a fresh waiter in mode 1.
     * Otherwise the reusable slot is claimed first. A null slot is marked claimed and a new waiter
     * is made. A waiter in the slot is taken by CAS. The claimed token or a Throwable keeps the
     * loop spinning until the slot changes. Any other state logs a warning and returns null.
     */
    public static final ContinuationWaiter acquireContinuation(Continuation continuation) {
        if (!(continuation instanceof DispatchedContinuation)) {
            return new ContinuationWaiter(continuation, 1);
        }

        DispatchedContinuation dispatchedContinuation = (DispatchedContinuation)continuation;
        Decision reusableClaimedToken = WidgetHelper.reusableClaimedToken;
        AtomicReferenceFieldUpdater reusableUpdater = DispatchedContinuation.reusableUpdater;
        ContinuationWaiter previousWaiter;
        ContinuationWaiter continuationWaiter = null;
        claim:
        while (true) {
            Object state = reusableUpdater.get(dispatchedContinuation);
            if (state == null) {
                reusableUpdater.set(dispatchedContinuation, reusableClaimedToken);
                previousWaiter = null;
                break;
            }
            if (state instanceof ContinuationWaiter) {
                // The CAS is retried as long as the slot still holds the same waiter. Once it
                // holds anything else, the outer loop reads it again.
                do {
                    if (reusableUpdater.compareAndSet(dispatchedContinuation, state, reusableClaimedToken)) {
                        previousWaiter = (ContinuationWaiter)state;
                        break claim;
                    }
                } while (reusableUpdater.get(dispatchedContinuation) == state);
                continue;
            }
            if (state != reusableClaimedToken && !(state instanceof Throwable)) {
                Logger.warn("Inconsistent state ", state);
                return null;
            }
        }
        // A previous waiter whose state is a Cancellable with a handle is detached, and a new
        // waiter is made. Otherwise its counter and state are reset and it is returned for reuse.
        if (previousWaiter != null) {
            AtomicReferenceFieldUpdater stateUpdater = ContinuationWaiter.stateUpdater;
            Object waiterState = stateUpdater.get(previousWaiter);
            if (waiterState instanceof Cancellable && ((Cancellable)waiterState).handle != null) {
                previousWaiter.detach();
            } else {
                ContinuationWaiter.countUpdater.set(previousWaiter, 0x1FFFFFFF);
                stateUpdater.set(previousWaiter, Reserved.value);
                continuationWaiter = previousWaiter;
            }
            if (continuationWaiter != null) {
                return continuationWaiter;
            }
        }
        return new ContinuationWaiter(continuation, 2);
    }

    /**
     * Every registered handler sees the throwable, and a failing handler does not stop the rest.
     * Its failure goes to the current thread's uncaught handler: as the original throwable if the
     * handler rethrew it, or else wrapped in a RuntimeException that carries the original as
     * suppressed. After that the context details are attached as a suppressed exception, and any
     * failure there is ignored. In the end the original goes to the thread's uncaught handler.
     */
    public static final void handleCoroutineException(CoroutineContext coroutineContext, Throwable throwable) {
        for (ExceptionHandler exceptionHandler : (List<ExceptionHandler>) ExceptionHandlers.handlers) {
            try {
                exceptionHandler.handle(throwable);
            }
            catch (Throwable handlerError) {
                Throwable reported;
                if (throwable == handlerError) {
                    reported = throwable;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                    PlayerUtils.addSuppressedSafely(reported, throwable);
                }
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, reported);
            }
        }

        try {
            addSuppressedSafely(throwable, new ContextDiagnosticException(coroutineContext));
        }
        catch (Throwable ignored) {
        }

        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }

    public static ChannelHandle loadAppConfig(Context context) {
        ApplicationInfo applicationInfo;
        try {
            // Without GET_META_DATA, metaData is not filled in. A missing own package is turned
            // into an unchecked exception.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            throw new RuntimeException(nameNotFoundException);
        }
        BaseBundle metaData = applicationInfo.metaData;
        String endpoint;
        // Each address is read from its main key first and from the fallback key when the main one
        // is missing. With no metadata at all, both stay null.
        if (metaData == null) {
            endpoint = null;
        } else {
            endpoint = metaData.getString(MetaKeys.ENDPOINT.key, null);
            if (endpoint == null) {
                endpoint = metaData.getString(MetaKeys.ENDPOINT_FALLBACK.key);
            }
        }
        BaseBundle tokenMetaData = applicationInfo.metaData;
        if (tokenMetaData != null) {
            tokenMetaData.getString(MetaKeys.TOKEN.key, null);
        }
        BaseBundle secretMetaData = applicationInfo.metaData;
        if (secretMetaData != null) {
            secretMetaData.getString(MetaKeys.SECRET.key, null);
        }
        BaseBundle altMetaData = applicationInfo.metaData;
        String secondApi = null;
        if (altMetaData != null) {
            secondApi = altMetaData.getString(MetaKeys.ALT_ENDPOINT.key, null);
            if (secondApi == null) {
                secondApi = altMetaData.getString(MetaKeys.ALT_ENDPOINT_FALLBACK.key);
            }
        }
        // The native library directory comes from ApplicationInfo and is passed on together with
        // the two addresses.
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        return new ChannelHandle(endpoint, secondApi, nativeLibraryDir);
    }

    public static boolean isRetryable(final Exception exception) {
        // Codes 7 through 10 count as retryable, so 10 is retried and 11 is not.
        // SocketTimeoutException is checked separately because it does not extend SocketException.
        if (exception instanceof IllegalStateWithCode && 7 <= ((IllegalStateWithCode)exception).errorCode && ((IllegalStateWithCode)exception).errorCode < 11) {
            return true;
        }
        return exception instanceof SocketException || exception instanceof SocketTimeoutException || exception instanceof UnknownHostException;
    }

    public static void applySlideTransition(FrameLayout frameLayout, View currentView, View nextView, TransitionEffect transitionEffect, float offset, int direction) {
        // Progress is the drag distance as a fraction of the container width, with a width of at
        // least 1. For example, offset = -270 on 1080 gives 0.25, so remaining is 0.75. The
        // direction comes only from the sign of direction.
        float progress = Math.abs(offset) / Math.max(1, frameLayout.getWidth());
        // NaN and infinite progress fall back to 0
        float fraction = Math.abs(progress) <= Float.MAX_VALUE ? FileIo.clamp(progress, 0.0f, 1.0f) : 0.0f;
        float remaining = 1.0f - fraction;
        float sign = direction < 0 ? -1.0f : 1.0f;
        // Each ordinal gives a pose for the current view, a pose for the next view, and whether
        // the next view draws on top. An ordinal outside 0 to 6 throws. In branch 0 with a
        // positive direction and fraction 0.25, the current pose's first value is -0.25 and the
        // next pose's is 0.75, so the two move as one strip.
        CameraTransitionFrame cameraTransitionFrame = switch (transitionEffect.ordinal()) {
            case 0 -> new CameraTransitionFrame(new CameraPagePose(-sign * fraction, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFE), new CameraPagePose(sign * remaining, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFE), false);
            case 1 -> new CameraTransitionFrame(new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFF), new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, fraction, 0x7F), true);
            case 2 -> new CameraTransitionFrame(new CameraPagePose(-sign * fraction, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFE), new CameraPagePose(0.0f, 0.0f, 1.0f - remaining * 0.22f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFB), false);
            case 3 -> new CameraTransitionFrame(new CameraPagePose(-sign * fraction, 0.0f, 0.0f, 0.0f, -sign * 90.0f * fraction, sign > 0.0f ? 1.0f : 0.0f, 0.0f, 0xCE), new CameraPagePose(sign * remaining, 0.0f, 0.0f, 0.0f, sign * 90.0f * remaining, sign > 0.0f ? 0.0f : 1.0f, 0.0f, 0xCE), false);
            // Here the next view moves on top once fraction reaches 0.5. Branch 6 swaps which view
            // is visible at that same point.
            case 4 -> new CameraTransitionFrame(new CameraPagePose(-sign * 0.8f * fraction, 0.0f, 1.0f - fraction * 0.2f, 0.0f, -sign * 50.0f * fraction, 0.0f, 1.0f - fraction * 0.3f, 0x6A), new CameraPagePose(0.8f * sign * remaining, 0.0f, 1.0f - remaining * 0.2f, 0.0f, sign * 50.0f * remaining, 0.0f, 1.0f - remaining * 0.3f, 0x6A), fraction >= 0.5f);
            case 5 -> new CameraTransitionFrame(new CameraPagePose(1.05f * -sign * fraction, 0.0f, 1.0f - 0.08f * fraction, -sign * 12.0f * fraction, 0.0f, 0.0f, remaining, 0x32), new CameraPagePose(sign * 0.12f * remaining, remaining * 0.05f, 1.0f - remaining * 0.12f, 0.0f, 0.0f, 0.0f, 0.0f, 0xF8), false);
            case 6 -> new CameraTransitionFrame(new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, fraction < 0.5f ? 1.0f : 0.0f, 0x7F), new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, fraction < 0.5f ? 0.0f : 1.0f, 0x7F), fraction >= 0.5f);
            default -> {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        };
        applyTransform(currentView, cameraTransitionFrame.current, frameLayout.getWidth(), frameLayout.getHeight());
        applyTransform(nextView, cameraTransitionFrame.next, frameLayout.getWidth(), frameLayout.getHeight());
        // The reorder is skipped when the front view is already the last child and the back view
        // is the one before it. Otherwise back is raised first and then front, which leaves them
        // in that order at the top.
        View back = cameraTransitionFrame.nextOnTop ? currentView : nextView;

        View front = cameraTransitionFrame.nextOnTop ? nextView : currentView;
        if (frameLayout.indexOfChild(front) != frameLayout.getChildCount() - 1 || frameLayout.indexOfChild(back) != frameLayout.getChildCount() - 2) {
            back.bringToFront();
            front.bringToFront();
        }
    }

    /**
     * Only the first track whose MIME type starts with "image/" is used. A rotation of 90 or 270
     * swaps the raw size, so 4000x3000 at 90 becomes 3000x4000. With no image track the metadata
     * is left unchanged. Any exception is logged and not rethrown.
     */
    public static void readImageMetadata(ImageMetadata imageMetadata, MediaExtractor mediaExtractor) {
        try {
            int trackCount = mediaExtractor.getTrackCount();
            int rotation = 0;

            for (int track = 0; track < trackCount; ++track) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(track);
                String mime = mediaFormat.getString("mime");
                if (mime == null || !mime.startsWith("image/")) continue;
                if (mediaFormat.containsKey("rotation-degrees")) {
                    rotation = mediaFormat.getInteger("rotation-degrees");
                }
                int width = imageMetadata.rawWidth;
                int height = imageMetadata.rawHeight;
                if (rotation == 90 || rotation == 270) {
                    int swap = width;
                    width = height;
                    height = swap;
                }
                imageMetadata.width = width;
                imageMetadata.height = height;
                imageMetadata.rotation = rotation;
                return;
            }
        } catch (Exception exception) {
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", exception);
        }
    }

    public static void applyAlpha(View view, float alpha) {
        // Only the alpha comes from the argument, and the view's own size is used as the container
        // size.
        applyTransform(view, new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, alpha, 127), view.getWidth(), view.getHeight());
    }

    public static void setImmersiveMode(Window window, boolean decorFitsSystemWindows) {
        // From API 30 the work is delegated. Below it, the layout flags are cleared when
        // decorFitsSystemWindows is true and set when it is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersiveModeApi.apply(window, decorFitsSystemWindows);
            return;
        }

        View view = window.getDecorView();
        int flags = view.getSystemUiVisibility();
        // 0x700: layout-stable, layout-hide-navigation and layout-fullscreen flags
        if (decorFitsSystemWindows) {
            // Only these three bits change, and any other visibility flags already set are kept.
            flags = flags & ~0x700;
        } else {
            flags = flags | 0x700;
        }
        view.setSystemUiVisibility(flags);
    }

    /**
     * Maps 0–255 onto 178–255: 0 gives 178, 100 gives (int)208.5 = 208, and 255 gives exactly 255.
     */
    public static final int lightenChannel(int channel) {
        return (int)(channel * 0.3f + 178.5f);
    }

    /**
     * null becomes JSONObject.NULL, and JSON values pass through unchanged. Collections, arrays
     * and maps are converted element by element, with map keys cast to String. Boxed primitives
     * and strings are returned as they are, other java.* types become their toString, and anything
     * else becomes null. Any exception during conversion, such as a non-String map key, makes the
     * whole result null.
     */
    public static Object wrapJsonValue(Object object) {
        JSONObject json;
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof JSONArray || object instanceof JSONObject || object.equals(JSONObject.NULL)) {
            return object;
        }
        try {
            if (object instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object element : (Collection)object) {
                    array.put(wrapJsonValue(element));
                }
                return array;
            }
            if (object.getClass().isArray()) {
                JSONArray array = new JSONArray();
                int length = Array.getLength(object);
                for (int i = 0; i < length; ++i) {
                    array.put(wrapJsonValue(Array.get(object, i)));
                }
                return array;
            }
            if (object instanceof Map) {
                json = new JSONObject();
                for (Map.Entry entry : (Set<Map.Entry>)((Map)object).entrySet()) {
                    json.put((String)entry.getKey(), PlayerUtils.wrapJsonValue(entry.getValue()));
                }
                return json;
            }
            if (!(object instanceof Boolean) && !(object instanceof Byte) && !(object instanceof Character) && !(object instanceof Double) && !(object instanceof Float) && !(object instanceof Integer) && !(object instanceof Long) && !(object instanceof Short) && !(object instanceof String)) {
                if (object.getClass().getPackage().getName().startsWith("java.")) {
                    return object.toString();
                }
                return null;
            }
            return object;
        } catch (Exception exception) {
            return null;
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast performs no
        // check, so the original throwable propagates unchanged. The return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
