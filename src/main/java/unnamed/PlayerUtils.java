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
     * Skips the call when both are the same object, because a throwable cannot suppress itself.
     * When sdkInt is known and below 19, the call goes through the reflective method, and only if
     * that method was found. Any failure is rethrown unchecked.
     */
    public static void addSuppressedSafely(Throwable throwable, Throwable throwable2) {
        try {
            if (throwable != throwable2) {
                Integer n = BuildInfo.sdkInt;
                if (n != null && n < 19) {
                    Method method = ThrowableReflection.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(throwable, throwable2);
                    }
                } else {
                    throwable.addSuppressed(throwable2);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Pivots are fractions of the view's own size, while translations are fractions of n and n2.
     * Camera distance is 8 times the larger of n and n2, and at least 8. For example, 1080x1920
     * gives 15360.
     */
    public static void applyTransform(View view, CameraPagePose cameraPagePose, int n, int n2) {
        float f = view.getWidth() * cameraPagePose.pivotX;
        float f2 = view.getHeight() * cameraPagePose.pivotY;
        float f3 = cameraPagePose.scale;
        view.setPivotX(f);
        view.setPivotY(f2);
        view.setCameraDistance(8.0f * (float)Math.max(1, Math.max(n, n2)));
        view.setTranslationX(cameraPagePose.offsetX * (float)n);
        view.setTranslationY(cameraPagePose.offsetY * (float)n2);
        view.setScaleX(f3);
        view.setScaleY(f3);
        view.setRotation(cameraPagePose.rotation);
        view.setRotationX(0.0f);
        view.setRotationY(cameraPagePose.rotationY);
        view.setAlpha(cameraPagePose.alpha);
    }

    public static Button createButton(Context context, String string, boolean bl, Callback callback) {
        // The stored accent is forced opaque, then its alpha is replaced with 0x66. For example,
        // accent 0xFF123456 gives a stroke of 0x66123456. When bl is false, a fixed colour is used
        // instead.
        int n = bl ? (context.getSharedPreferences("playback", 0).getInt("accent", -10689870) | 0xFF000000) & 0xFFFFFF | 0x66000000 : 872415231;
        float f = context.getResources().getDisplayMetrics().density;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((int)(10.0f * f));
        gradientDrawable.setColor(570425344);
        // Keeps the stroke at least 1 pixel wide even when density is below 1.
        int n2 = Math.max((int)(1.0f * f), (int)1);
        gradientDrawable.setStroke(n2, n);
        Button button = new Button(context);
        button.setText(string);
        button.setAllCaps(false);
        button.setTextSize(12.0f);
        button.setGravity(17);
        button.setTextAlignment(4);
        button.setIncludeFontPadding(false);
        int textColor;
        if (bl) {
            int accent = context.getSharedPreferences("playback", 0).getInt("accent", -10689870) | 0xFF000000;
            // Each channel of the opaque accent is pulled towards white through lightenChannel.
            textColor = Color.rgb(lightenChannel(Color.red(accent)), lightenChannel(Color.green(accent)), lightenChannel(Color.blue(accent)));
        } else {
            textColor = -570425345;
        }
        button.setTextColor(textColor);
        int n3 = (int)(64.0f * f);
        button.setMinWidth(n3);
        button.setMinimumWidth(n3);
        int n4 = (int)(38.0f * f);
        button.setMinHeight(n4);
        button.setMinimumHeight(n4);
        int n5 = (int)(12.0f * f);
        int n6 = (int)(f * 8.0f);
        button.setPadding(n5, n6, n5, n6);
        button.setSingleLine(true);
        // The ripple uses the same accent with alpha 0x33.
        button.setBackground(new RippleDrawable(ColorStateList.valueOf((context.getSharedPreferences("playback", 0).getInt("accent", -10689870) | 0xFF000000) & 0xFFFFFF | 0x33000000), gradientDrawable, null));
        button.setOnClickListener(new ClickListener(3, callback));
        return button;
    }

    /**
     * Matches the tag name in any namespace and uses only the first match. Returns "" when there
     * is no match.
     */
    public static final String getElementText(Element element, String string) {
        NodeList nodeList = element.getElementsByTagNameNS("*", string);
        if (nodeList.getLength() > 0) {
            String string2 = nodeList.item(0).getTextContent();
            return TextHelpers.trim(string2).toString();
        }
        return "";
    }

    public static View createGradientView(PlayerActivity playerActivity) {
        View view = new View(playerActivity);
        view.setImportantForAccessibility(2);
        // The accent at alpha 0x55 sits in the middle, fading to fully transparent at both edges.
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0, (playerActivity.getSharedPreferences("playback", 0).getInt("accent", -10689870) | 0xFF000000) & 0xFFFFFF | 0x55000000, 0}));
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
        if (previousWaiter != null) {
            AtomicReferenceFieldUpdater stateUpdater = ContinuationWaiter.stateUpdater;
            Object object2 = stateUpdater.get(previousWaiter);
            // A waiter whose state is a Cancellable with a handle is cancelled, not reused, and a
            // new mode-2 waiter is returned below.
            if (object2 instanceof Cancellable && ((Cancellable)object2).handle != null) {
                previousWaiter.detach();
            } else {
                // Resets the count and the state together so the claimed waiter can be handed out
                // again.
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
     * Every registered handler sees the throwable. If one fails, the failure goes to the thread's
     * uncaught handler and the loop goes on. The failure is reported as-is only when the handler
     * rethrew the same throwable, otherwise wrapped. The original is then always passed to the
     * uncaught handler, with context diagnostics attached when that succeeds.
     */
    public static final void handleCoroutineException(CoroutineContext coroutineContext, Throwable throwable) {
        for (ExceptionHandler exceptionHandler : (List<ExceptionHandler>) ExceptionHandlers.handlers) {
            try {
                exceptionHandler.handle(throwable);
            }
            catch (Throwable throwable2) {
                Throwable reported;
                if (throwable == throwable2) {
                    reported = throwable;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", throwable2);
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
            // 128 is PackageManager.GET_META_DATA. Without it, metaData is not filled in. A
            // missing own package is turned into an unchecked exception.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            throw new RuntimeException(nameNotFoundException);
        }
        BaseBundle baseBundle = applicationInfo.metaData;
        String endpoint;
        if (baseBundle == null) {
            endpoint = null;
        } else {
            // The primary key wins. The fallback key is read only when the primary is absent, and
            // both endpoints stay null when the manifest has no meta-data.
            endpoint = baseBundle.getString(MetaKeys.ENDPOINT.key, null);
            if (endpoint == null) {
                endpoint = baseBundle.getString(MetaKeys.ENDPOINT_FALLBACK.key);
            }
        }
        BaseBundle baseBundle3 = applicationInfo.metaData;
        if (baseBundle3 != null) {
            baseBundle3.getString(MetaKeys.TOKEN.key, null);
        }
        BaseBundle baseBundle4 = applicationInfo.metaData;
        if (baseBundle4 != null) {
            baseBundle4.getString(MetaKeys.SECRET.key, null);
        }
        BaseBundle baseBundle5 = applicationInfo.metaData;
        String secondApi = null;
        if (baseBundle5 != null) {
            secondApi = baseBundle5.getString(MetaKeys.ALT_ENDPOINT.key, null);
            if (secondApi == null) {
                secondApi = baseBundle5.getString(MetaKeys.ALT_ENDPOINT_FALLBACK.key);
            }
        }
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        return new ChannelHandle(endpoint, secondApi, nativeLibraryDir);
    }

    /**
     * True for error codes 7 to 10 inclusive. SocketTimeoutException is listed separately because
     * it is not a SocketException.
     */
    public static boolean isRetryable(final Exception exception) {
        if (exception instanceof IllegalStateWithCode && 7 <= ((IllegalStateWithCode)exception).errorCode && ((IllegalStateWithCode)exception).errorCode < 11) {
            return true;
        }
        return exception instanceof SocketException || exception instanceof SocketTimeoutException || exception instanceof UnknownHostException;
    }

    public static void applySlideTransition(FrameLayout frameLayout, View currentView, View nextView, TransitionEffect transitionEffect, float f, int n) {
        // Progress is the drag distance as a fraction of the container width, with a width of at
        // least 1. For example, f = -270 on 1080 gives 0.25, so f3 is 0.75. The direction comes
        // only from the sign of n.
        float progress = Math.abs(f) / (float)Math.max(1, frameLayout.getWidth());
        // NaN and infinite progress fall back to 0
        float f2 = Math.abs(progress) <= Float.MAX_VALUE ? FileIo.clamp(progress, 0.0f, 1.0f) : 0.0f;
        float f3 = 1.0f - f2;
        float f4 = n < 0 ? -1.0f : 1.0f;
        CameraTransitionFrame cameraTransitionFrame = switch (transitionEffect.ordinal()) {
            case 0 -> new CameraTransitionFrame(new CameraPagePose(-f4 * f2, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFE), new CameraPagePose(f4 * f3, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFE), false);
            case 1 -> new CameraTransitionFrame(new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFF), new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, f2, 0x7F), true);
            case 2 -> new CameraTransitionFrame(new CameraPagePose(-f4 * f2, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFE), new CameraPagePose(0.0f, 0.0f, 1.0f - f3 * 0.22f, 0.0f, 0.0f, 0.0f, 0.0f, 0xFB), false);
            case 3 -> new CameraTransitionFrame(new CameraPagePose(-f4 * f2, 0.0f, 0.0f, 0.0f, -f4 * 90.0f * f2, f4 > 0.0f ? 1.0f : 0.0f, 0.0f, 0xCE), new CameraPagePose(f4 * f3, 0.0f, 0.0f, 0.0f, f4 * 90.0f * f3, f4 > 0.0f ? 0.0f : 1.0f, 0.0f, 0xCE), false);
            case 4 -> new CameraTransitionFrame(new CameraPagePose(-f4 * 0.8f * f2, 0.0f, 1.0f - f2 * 0.2f, 0.0f, -f4 * 50.0f * f2, 0.0f, 1.0f - f2 * 0.3f, 0x6A), new CameraPagePose(0.8f * f4 * f3, 0.0f, 1.0f - f3 * 0.2f, 0.0f, f4 * 50.0f * f3, 0.0f, 1.0f - f3 * 0.3f, 0x6A), f2 >= 0.5f);
            case 5 -> new CameraTransitionFrame(new CameraPagePose(1.05f * -f4 * f2, 0.0f, 1.0f - 0.08f * f2, -f4 * 12.0f * f2, 0.0f, 0.0f, f3, 0x32), new CameraPagePose(f4 * 0.12f * f3, f3 * 0.05f, 1.0f - f3 * 0.12f, 0.0f, 0.0f, 0.0f, 0.0f, 0xF8), false);
            case 6 -> new CameraTransitionFrame(new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, f2 < 0.5f ? 1.0f : 0.0f, 0x7F), new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, f2 < 0.5f ? 0.0f : 1.0f, 0x7F), f2 >= 0.5f);
            default -> {
                // Any ordinal above 6 throws.
                throw new kotlin.NoWhenBranchMatchedException();
            }
        };
        final CameraTransitionFrame cameraTransitionFrame2 = cameraTransitionFrame;
        applyTransform(currentView, cameraTransitionFrame2.current, frameLayout.getWidth(), frameLayout.getHeight());
        applyTransform(nextView, cameraTransitionFrame2.next, frameLayout.getWidth(), frameLayout.getHeight());
        View back = cameraTransitionFrame2.nextOnTop ? currentView : nextView;

        View front = cameraTransitionFrame2.nextOnTop ? nextView : currentView;
        // Reorders only when the front and back views are not already the top two children in that
        // order. This spares a bringToFront on every frame, since each call re-lays out the
        // parent.
        if (frameLayout.indexOfChild(front) != frameLayout.getChildCount() - 1 || frameLayout.indexOfChild(back) != frameLayout.getChildCount() - 2) {
            back.bringToFront();
            front.bringToFront();
        }
    }

    /**
     * Uses only the first track whose mime starts with "image/". A rotation of 90 or 270 swaps the
     * raw width and height. With no image track, the metadata is left unchanged. Failures are
     * logged, not rethrown.
     */
    public static void readImageMetadata(ImageMetadata imageMetadata, MediaExtractor mediaExtractor) {
        try {
            int n2 = mediaExtractor.getTrackCount();
            int n3 = 0;

            for (int n = 0; n < n2; ++n) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(n);
                String string = mediaFormat.getString("mime");
                if (string == null || !string.startsWith("image/")) continue;
                if (mediaFormat.containsKey("rotation-degrees")) {
                    n3 = mediaFormat.getInteger("rotation-degrees");
                }
                int width = imageMetadata.rawWidth;
                int height = imageMetadata.rawHeight;
                if (n3 == 90 || n3 == 270) {
                    int swap = width;
                    width = height;
                    height = swap;
                }
                imageMetadata.width = width;
                imageMetadata.height = height;
                imageMetadata.rotation = n3;
                return;
            }
        } catch (Exception exception) {
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", exception);
        }
    }

    public static void applyAlpha(View view, float f) {
        // Passes the view's own size as the container size.
        applyTransform(view, new CameraPagePose(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, f, 127), view.getWidth(), view.getHeight());
    }

    public static void setImmersiveMode(Window window, boolean bl) {
        // From API 30 the work is delegated. Below it, the 0x700 flags are cleared when bl is true
        // and set when it is false.
        if (Build.VERSION.SDK_INT >= 30) {
            ImmersiveModeApi.apply(window, bl);
            return;
        }

        View view = window.getDecorView();
        int n = view.getSystemUiVisibility();
        // 0x700: layout-stable, layout-hide-navigation and layout-fullscreen flags
        if (bl) {
            n = n & ~0x700;
        } else {
            n = n | 0x700;
        }
        view.setSystemUiVisibility(n);
    }

    public static final int lightenChannel(int n) {
        // Maps 0..255 onto 178..255: 0 gives 178, and 255 gives 255.
        return (int)((float)n * 0.3f + 178.5f);
    }

    /**
     * Null becomes JSONObject.NULL. Collections and arrays become JSONArray, and maps become
     * JSONObject, all recursively. Boxed primitives and strings are returned as-is. Other java.*
     * types become toString, and anything else becomes null. Any exception makes the whole call
     * return null.
     */
    public static Object wrapJsonValue(Object object) {
        JSONObject jSONObject;
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof JSONArray || object instanceof JSONObject || object.equals(JSONObject.NULL)) {
            return object;
        }
        try {
            if (object instanceof Collection) {
                JSONArray jSONArray = new JSONArray();
                for (Object e : (Collection)object) {
                    Object object2 = wrapJsonValue(e);
                    jSONArray.put(object2);
                }
                return jSONArray;
            }
            if (object.getClass().isArray()) {
                JSONArray jSONArray = new JSONArray();
                int n = Array.getLength(object);
                for (int i = 0; i < n; ++i) {
                    Object object2 = wrapJsonValue(Array.get(object, i));
                    jSONArray.put(object2);
                }
                return jSONArray;
            }
            if (object instanceof Map) {
                jSONObject = new JSONObject();
                for (Map.Entry entry : (Set<Map.Entry>)((Map)object).entrySet()) {
                    // Keys are cast to String. A key of another type throws here, which sends the
                    // whole call to the catch and returns null.
                    jSONObject.put((String)entry.getKey(), PlayerUtils.wrapJsonValue(entry.getValue()));
                }
                return jSONObject;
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
        throw (T) thrown;
    }
}
