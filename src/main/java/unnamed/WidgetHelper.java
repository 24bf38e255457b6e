/*
 * Gathers static helpers for a home-screen camera widget, along with coroutine and small utility
 * routines. updateWidget reads per-widget settings from the "widgets" preferences, stored under
 * keys of the form name.appWidgetId, and looks up the saved recorder's camera list. It then builds
 * RemoteViews whose background image comes from createWidgetBitmap, once for landscape and once
 * for portrait. updateAllWidgets runs updateWidget for every widget of the CameraWidget provider.
 * Photo reads and channel saves both synchronize on WidgetPhotos.INSTANCE, so those two steps
 * exclude each other. The coroutine helpers cache intercepted continuations, merge contexts and
 * resume continuations either directly or through their dispatcher.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.CameraWidget;
import pl.welsano.xvms_mobile.WidgetConfigActivity;
import pl.welsano.xvms_mobile.WidgetSaveReceiver;
import pl.welsano.xvms_mobile.WidgetTapReceiver;

/**
 * Subclasses implement value and resolve; every other member is static and needs no instance.
 */
public abstract class WidgetHelper {
    public static ChannelHandle channelHandle;
    /**
     * Shared instances created once at class load and reused by every caller.
     */
    public static final Decision resumeToken = new Decision("RESUME_TOKEN", 3);
    public static final Decision undefinedToken = new Decision("UNDEFINED", 3);
    public static final Decision reusableClaimedToken = new Decision("REUSABLE_CLAIMED", 3);
    public static final ChannelHandle emptyState = new ChannelHandle(null, null, null);
    public static final ModeFunction modeTwoFunction = new ModeFunction(2);
    public static final ModeFunction modeZeroFunction = new ModeFunction(0);
    public static final ModeFunction modeOneFunction = new ModeFunction(1);
    public static final AccessibilityClassName listViewClass = new AccessibilityClassName("android.widget.ListView");
    public static final AccessibilityClassName radioGroupClass = new AccessibilityClassName("android.widget.RadioGroup");
    public static final AccessibilityClassName menuItemClass = new AccessibilityClassName("android.view.MenuItem");
    public static final RecorderConfigManager variantSixteen = new RecorderConfigManager(16);

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise the
     * first object's equals decides.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Renders one orientation's background as a rounded rectangle. It is filled with the
     * configured colour, or with the stored photo when enabled, and may be overlaid with an inner
     * rounded rectangle. The caller receives a new bitmap.
     */
    public static Bitmap createWidgetBitmap(Context context, int appWidgetId, boolean landscape) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
        BaseBundle appWidgetOptions = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        float density = context.getResources().getDisplayMetrics().density;
        int minWidth = appWidgetOptions.getInt("appWidgetMinWidth", 180);
        int minHeight = appWidgetOptions.getInt("appWidgetMinHeight", 40);
        int maxWidth = appWidgetOptions.getInt("appWidgetMaxWidth", 180);
        int maxHeight = appWidgetOptions.getInt("appWidgetMaxHeight", 40);
        // Landscape pairs the maximum width with the minimum height, and portrait pairs the
        // minimum width with the maximum height. Sizes below 1 dp become 1, so the divisions below
        // never divide by zero.
        int widthDp = landscape ? maxWidth : minWidth;
        float width = widthDp < 1 ? 1.0f : widthDp;
        int heightDp = landscape ? minHeight : maxHeight;
        float height = heightDp < 1 ? 1.0f : heightDp;
        // scale by the screen density, but keep the bitmap within 1024x512 px
        float scale = Math.min(density, Math.min(1024.0f / width, 512.0f / height));
        // Example: a 180x40 dp widget at density 3 gives min(3, min(5.69, 12.8)) = 3, so 540x120
        // px. A 512x256 dp widget at density 3 gives min(3, 2, 2) = 2, so 1024x512 px.
        int bitmapWidth = (int) (width * scale);
        int bitmapHeight = (int) (height * scale);
        // Truncation can yield 0 for tiny sizes, and Bitmap.createBitmap rejects zero dimensions,
        // so each side is kept at least 1.
        if (bitmapWidth < 1) {
            bitmapWidth = 1;
        }
        if (bitmapHeight < 1) {
            bitmapHeight = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // Opacity percent is clamped to 0..100 and mapped to 0..255 with rounding: the default 95
        // gives (95*255+50)/100 = 242.
        int alpha = ((FileIo.clamp(PrefsUtils.getPrefixedInt("opacity.", appWidgetId, sharedPreferences, 95), 0, 100) * 255) + 50) / 100;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stored colour's own alpha byte is discarded and replaced by the opacity alpha.
        paint.setColor((PrefsUtils.getPrefixedInt("backgroundColor.", appWidgetId, sharedPreferences, -15327962) & 0xffffff) | (alpha << 24));
        // Corner radius in dp is clamped to 0..48 and multiplied by the same scale as the bitmap,
        // so corners keep their proportion.
        float radius = FileIo.clamp(sharedPreferences.getInt("radius." + appWidgetId, 22), 0, 48) * scale;
        Bitmap photo = null;
        if (PrefsUtils.getPrefixedBoolean("photo.", appWidgetId, sharedPreferences, false)) {
            WidgetPhotos widgetPhotos = WidgetPhotos.INSTANCE;
            // saveWidgetChannel removes the photo under this same lock, so the load cannot
            // interleave with a channel change.
            synchronized (widgetPhotos) {
                byte[] photoBytes = widgetPhotos.loadPhoto(context, appWidgetId);
                // An empty byte array means no photo. A failed decode also leaves photo null, so
                // the plain colour fill is used.
                if (photoBytes.length == 0) {
                    photoBytes = null;
                }
                if (photoBytes != null) {
                    photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                }
            }
        }
        if (photo != null) {
            // center-crop the photo over the whole widget background
            float cropScale = Math.max((float) bitmap.getWidth() / photo.getWidth(), (float) bitmap.getHeight() / photo.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(cropScale, cropScale);
            matrix.postTranslate((bitmap.getWidth() - (photo.getWidth() * cropScale)) / 2.0f, (bitmap.getHeight() - (photo.getHeight() * cropScale)) / 2.0f);
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            BitmapShader bitmapShader = new BitmapShader(photo, tileMode, tileMode);
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
            // The shader replaces the paint colour, so the opacity is applied again here to draw
            // the photo at the configured alpha.
            paint.setAlpha(alpha);
            paint.setFilterBitmap(true);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), radius, radius, paint);
        // Recycled only after drawing, because the shader reads the photo during drawRoundRect.
        if (photo != null) {
            photo.recycle();
        }
        if (PrefsUtils.getPrefixedBoolean("rectEnabled.", appWidgetId, sharedPreferences, false)) {
            // Each side of the inner rectangle is a percentage (1..100, default 80) of the bitmap
            // side, and the rectangle is centred: on 540x120 it is 432x96 with its top-left at
            // (54, 12).
            float rectWidth = (bitmap.getWidth() * FileIo.clamp(PrefsUtils.getPrefixedInt("rectWidth.", appWidgetId, sharedPreferences, 80), 1, 100)) / 100.0f;
            float rectHeight = (bitmap.getHeight() * FileIo.clamp(PrefsUtils.getPrefixedInt("rectHeight.", appWidgetId, sharedPreferences, 80), 1, 100)) / 100.0f;
            float left = (bitmap.getWidth() - rectWidth) / 2.0f;
            float top = (bitmap.getHeight() - rectHeight) / 2.0f;
            int rectAlpha = (FileIo.clamp(PrefsUtils.getPrefixedInt("rectOpacity.", appWidgetId, sharedPreferences, 40), 0, 100) * 255 + 50) / 100;
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor((PrefsUtils.getPrefixedInt("rectColor.", appWidgetId, sharedPreferences, Color.BLACK) & 0xffffff) | (rectAlpha << 24));
            float rectRadius = FileIo.clamp(sharedPreferences.getInt("rectRadius." + appWidgetId, 12), 0, 80) * scale;
            // restore after drawing removes the clip again, leaving the canvas state as it was.
            canvas.save();
            // keep the rectangle inside the rounded background
            Path path = new Path();
            path.addRoundRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawRoundRect(left, top, left + rectWidth, top + rectHeight, rectRadius, rectRadius, rectPaint);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Forgets the widget's tap and photo-job timestamps and cancels the job whose id equals the
     * widget id, so job ids and widget ids share one number space.
     */
    public static void clearWidgetState(Context context, int appWidgetId) {
        context.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit().remove("tapAt." + appWidgetId).remove("photoJobAt." + appWidgetId).apply();
        ((JobScheduler) context.getSystemService("jobscheduler")).cancel(appWidgetId);
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the output stream is neither flushed nor closed
     * here.
     */
    public static void copyStream(FileInputStream fileInputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = fileInputStream.read(buffer); read >= 0; read = fileInputStream.read(buffer)) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Writes year, month, day, hour, minute and second as six ints at offset, offset+4 …
     * offset+20, in the buffer's byte order. Absolute puts leave the buffer position unchanged.
     */
    public static final void putDateTime(ByteBuffer byteBuffer, int offset, LocalDateTime localDateTime) {
        Iterator it = ArrayUtils.asList(new Integer[]{Integer.valueOf(localDateTime.getYear()), Integer.valueOf(localDateTime.getMonthValue()), Integer.valueOf(localDateTime.getDayOfMonth()), Integer.valueOf(localDateTime.getHour()), Integer.valueOf(localDateTime.getMinute()), Integer.valueOf(localDateTime.getSecond())}).iterator();
        int index = 0;
        while (it.hasNext()) {
            Object value = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            byteBuffer.putInt((index * 4) + offset, ((Number) value).intValue());
            index = nextIndex;
        }
    }

    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CameraWidget.class));
    }

    /**
     * Wraps a ContinuationImpl in a DispatchedContinuation for its context's dispatcher and caches
     * the result in its intercepted field, so later calls return the same object. With no
     * dispatcher the ContinuationImpl itself is cached, and any other continuation is returned
     * unchanged.
     */
    public static Continuation intercepted(Continuation continuation) {
        ContinuationImpl continuationImpl;
        if (continuation instanceof ContinuationImpl) {
            continuationImpl = (ContinuationImpl) continuation;
        } else {
            continuationImpl = null;
        }
        // When a cached value exists, the assignment leaves it in continuation, which is returned
        // at the end.
        if (continuationImpl != null && (continuation = continuationImpl.intercepted) == null) {
            CoroutineDispatcher coroutineDispatcher = (CoroutineDispatcher) continuationImpl.context.get(CoroutineDispatcher.KEY);
            Continuation intercepted = coroutineDispatcher != null ? new DispatchedContinuation(coroutineDispatcher, continuationImpl) : continuationImpl;
            continuationImpl.intercepted = intercepted;
            return intercepted;
        }
        return continuation;
    }

    public static List singletonListOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Joins the provider's context with appended. When either side's TO_BOOLEAN fold yields true,
     * both are folded through CombineOp before being joined; otherwise plain plus joins them.
     */
    public static final CoroutineContext mergeContext(ContextProvider contextProvider, CoroutineContext appended) {
        CoroutineContext sumFold;
        CoroutineContext original = contextProvider.get();
        boolean originalCopyable = ((Boolean) original.fold(Boolean.FALSE, CombineOp.TO_BOOLEAN)).booleanValue();
        boolean appendCopyable = ((Boolean) appended.fold(Boolean.FALSE, CombineOp.TO_BOOLEAN)).booleanValue();
        if (originalCopyable || appendCopyable) {
            CombineOp combineOp = new CombineOp(2, 5);
            sumFold = ((CoroutineContext) original.fold(EmptyContext.INSTANCE, combineOp)).plus(appendCopyable ? (CoroutineContext) appended.fold(EmptyContext.INSTANCE, CombineOp.APPLY) : appended);
        } else {
            sumFold = original.plus(appended);
        }
        // Adds Defaults.DEFAULT_SCHEME when the result lacks an element under
        // CoroutineDispatcher.KEY, the key intercepted uses to find the dispatcher.
        if (sumFold != Defaults.DEFAULT_SCHEME && sumFold.get(CoroutineDispatcher.KEY) == null) {
            sumFold = sumFold.plus(Defaults.DEFAULT_SCHEME);
        }
        return sumFold;
    }

    /**
     * Accepts only major.minor.patch with an optional -suffix, and the suffix defaults to an empty
     * string. Example: "1.2.3-beta" gives (1, 2, 3, "beta"), while "1.2" and blank input give
     * null. Digits beyond int range make parseInt throw NumberFormatException.
     */
    public static SidecarVersion parseVersion(String version) {
        if (version == null || TextHelpers.isBlank(version)) {
            return null;
        }
        Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(version);
        if (matcher.matches()) {
            String majorText = matcher.group(1);
            if (majorText != null) {
                int major = Integer.parseInt(majorText);
                String minorText = matcher.group(2);
                if (minorText != null) {
                    int minor = Integer.parseInt(minorText);
                    String patchText = matcher.group(3);
                    if (patchText != null) {
                        int patch = Integer.parseInt(patchText);
                        return new SidecarVersion(major, minor, patch, matcher.group(4) != null ? matcher.group(4) : "");
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public static boolean isPreloadEnabled(Context context) {
        // Returns true when "preload" has never been written.
        return context.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("preload", true);
    }

    public static final byte[] readAllBytes(FileInputStream fileInputStream) throws IOException {
        int available = fileInputStream.available();
        // available() only sizes the initial buffer, which starts at no less than 8 KB; copyStream
        // still reads to the end of the stream.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, available));
        copyStream(fileInputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Finds GeneratedPluginRegistrant.registerWith(Listener) by reflection and invokes it
     * statically. Any failure, including an exception thrown inside registration, is logged and
     * not rethrown.
     */
    public static void registerPlugins(Listener listener) {
        try {
            GeneratedPluginRegistrant.class.getDeclaredMethod("registerWith", Listener.class).invoke(null, listener);
        } catch (Exception e) {
            Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine (" + listener + ") but could not find or invoke the GeneratedPluginRegistrant.");
            Log.e("GeneratedPluginsRegister", "Received exception while registering", e);
        }
    }

    public abstract Object value();

    public abstract WidgetHelper resolve(String key, Transformer fallback);

    /**
     * Resumes continuation with result, which may be a Failure. A DispatchedContinuation goes
     * through its dispatcher when the dispatcher needs it, is queued when the thread's use count
     * reaches the threshold, and is otherwise run in place. Any other continuation is resumed
     * directly.
     */
    public static final void resumeCoroutine(Continuation continuation, Object result) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            CoroutineDispatcher coroutineDispatcher = dispatchedContinuation.dispatcher;
            ContinuationImpl continuationImpl = dispatchedContinuation.continuation;
            Object state = result;
            // A Failure is stored as CompletedExceptionally, while a successful value is stored as
            // is.
            Throwable exception = Failure.exceptionOrNull(result);
            if (exception != null) {
                state = new CompletedExceptionally(exception, false);
            }
            CoroutineContext context = continuationImpl.context;
            if (coroutineDispatcher.isDispatchNeeded()) {
                dispatchedContinuation.state = state;
                dispatchedContinuation.resumeMode = 1;
                coroutineDispatcher.dispatch(context, dispatchedContinuation);
                return;
            }
            ThreadProvider eventLoop = ThreadLocalHolder.getCurrent();
            // At or above the threshold, the continuation is appended to the thread's lazily
            // created unconfined queue rather than run on this stack. processUnconfinedEvent takes
            // queued entries out, as in the drain loop below.
            if (eventLoop.useCount >= 4294967296L) {
                dispatchedContinuation.state = state;
                dispatchedContinuation.resumeMode = 1;
                TaskQueue taskQueue = eventLoop.unconfinedQueue;
                if (taskQueue == null) {
                    taskQueue = new TaskQueue();
                    eventLoop.unconfinedQueue = taskQueue;
                }
                taskQueue.addLast(dispatchedContinuation);
                return;
            }
            // This increment is balanced by exactly one decrementUseCount: after the drain loop,
            // or just before rethrowing when handleFatalException itself throws.
            eventLoop.incrementUseCount(true);
            try {
                JobSupport job = (JobSupport) context.get(JobSupport.KEY);
                // If the context's job is no longer active, the continuation is resumed with the
                // job's cancellation exception instead of result.
                if (job != null && !job.isActive()) {
                    CancellationException cancellationException = job.getCancellationException();
                    dispatchedContinuation.cancelCompletedResult(state, cancellationException);
                    dispatchedContinuation.resumeWith(new Failure(cancellationException));
                } else {
                    Object countOrElement = dispatchedContinuation.countOrElement;
                    Object updateThreadContext = ContextUtils.updateThreadContext(context, countOrElement);
                    // yieldIfNeeded runs only when thread elements were installed, and the finally
                    // block restores them even if resumeWith throws.
                    if (updateThreadContext != ContextUtils.NO_THREAD_ELEMENTS) {
                        yieldIfNeeded(continuationImpl, context);
                    }
                    try {
                        continuationImpl.resumeWith(result);
                    } finally {
                        ContextUtils.restoreThreadContext(context, updateThreadContext);
                    }
                }
                // Runs queued unconfined continuations until processUnconfinedEvent reports that
                // none are left.
                do {
                } while (eventLoop.processUnconfinedEvent());
            } catch (Throwable throwable) {
                try {
                    dispatchedContinuation.handleFatalException(throwable, null);
                } catch (Throwable fatal) {
                    eventLoop.decrementUseCount();
                    throw fatal;
                }
            }
            eventLoop.decrementUseCount();
            return;
        }
        continuation.resumeWith(result);
    }

    /**
     * Drops every frame up to and including the last one from className. Example: [A, X, B, X, C]
     * with className X becomes [C]. With no match, last stays -1 and the whole trace is kept.
     */
    public static void trimStackTrace(RuntimeException runtimeException, String className) {
        StackTraceElement[] stackTrace = runtimeException.getStackTrace();
        int length = stackTrace.length;
        int last = -1;
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                last = index;
            }
        }
        runtimeException.setStackTrace(Arrays.copyOfRange(stackTrace, last + 1, length));
    }

    /**
     * Changing the recorder or channel first deletes the stored photo, under the lock that
     * createWidgetBitmap reads it with. apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public static void saveWidgetChannel(Context context, int appWidgetId, String recorderId, int channel) {
        WidgetPhotos widgetPhotos = WidgetPhotos.INSTANCE;
        synchronized (widgetPhotos) {
            widgetPhotos.removePhoto(context, appWidgetId);
            context.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit().putString("id." + appWidgetId, recorderId).putInt("channel." + appWidgetId, channel).apply();
        }
    }

    /**
     * Rethrows the exception held in a Failure, whether or not it is checked; any other value
     * returns normally.
     */
    public static final void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            throw sneakyThrow(((Failure) result).exception);
        }
    }

    public static void throwUninitialized(String name) {
        // Frames from this class are trimmed, so the trace starts at the caller that touched the
        // uninitialized property.
        UnsupportedModeException exception = new UnsupportedModeException("lateinit property " + name + " has not been initialized");
        trimStackTrace(exception, WidgetHelper.class.getName());
        throw exception;
    }

    /**
     * Linear search over TransitionEffect.ENTRIES for a matching key; an unmatched stored key
     * falls back to SLIDE.
     */
    public static TransitionEffect getTransition(Context context) {
        String key = context.getSharedPreferences("playback", Context.MODE_PRIVATE).getString("transition", "slide");
        EnumListIterator it = new EnumListIterator(0, TransitionEffect.ENTRIES);
        Object entry;
        while (true) {
            if (!it.hasNext()) {
                entry = null;
                break;
            }
            entry = it.next();
            if (((TransitionEffect) entry).key.equals(key)) {
                break;
            }
        }
        TransitionEffect transitionEffect = (TransitionEffect) entry;
        return transitionEffect == null ? TransitionEffect.SLIDE : transitionEffect;
    }

    /**
     * Rebuilds one widget's RemoteViews from its stored settings and pushes them to
     * AppWidgetManager. A camera counts as found when the saved recorder lists one whose channel
     * equals the stored channel (default 1). found chooses the icon, the descriptions, and whether
     * a tap broadcasts to WidgetTapReceiver or opens WidgetConfigActivity.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
            String storedId = sharedPreferences.getString("id." + appWidgetId, "");
            // A stored null is treated like no recorder id.
            String recorderId = storedId == null ? "" : storedId;
            int channel = PrefsUtils.getPrefixedInt("channel.", appWidgetId, sharedPreferences, 1);
            JSONObject recorder = null;
            try {
                recorder = RecorderConfigManager.INSTANCE.findRecorderById(context, recorderId);
            } catch (Exception e) {
                // an unreadable recorder is shown as one without cameras
            }
            JSONArray cameras;
            // A missing recorder or cameras array gives an empty list, so found stays false and
            // the placeholder text is used.
            if (recorder == null || (cameras = recorder.optJSONArray("cameras")) == null) {
                cameras = new JSONArray();
            }
            int length = cameras.length();
            String placeholder = "Wybierz kamer\u0119";
            boolean found = false;
            String cameraName = "Wybierz kamer\u0119";
            // There is no break, so if several cameras share the channel, the last one's name
            // wins.
            for (int index = 0; index < length; index++) {
                JSONObject camera = cameras.getJSONObject(index);
                if (camera.optInt("channel") == channel) {
                    cameraName = camera.optString("name");
                    found = true;
                }
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131296256);
            String hint;
            if (PrefsUtils.getPrefixedBoolean("singleTapOpens.", appWidgetId, sharedPreferences, false)) {
                hint = "Dotknij, aby otworzy\u0107 kamer\u0119. Dotknij dwukrotnie, aby od\u015bwie\u017cy\u0107 zdj\u0119cie.";
            } else {
                hint = "Dotknij, aby od\u015bwie\u017cy\u0107 zdj\u0119cie. Dotknij dwukrotnie, aby otworzy\u0107 kamer\u0119.";
            }
            remoteViews.setContentDescription(2131165313, found ? cameraName + ". " + hint : "Wybierz kamer\u0119");
            String fontFamily = sharedPreferences.getString("fontFamily." + appWidgetId, "sans-serif-medium");
            SpannableString spannableString = new SpannableString(cameraName);
            if (spannableString.length() > 0) {
                spannableString.setSpan(new TypefaceSpan(FontFamilies.resolve(fontFamily).family), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            remoteViews.setTextViewText(2131165309, spannableString);
            remoteViews.setTextColor(2131165309, sharedPreferences.getInt("textColor." + appWidgetId, Color.WHITE));
            // Font size is in sp, clamped to 8..40 with a default of 14.
            remoteViews.setTextViewTextSize(2131165309, TypedValue.COMPLEX_UNIT_SP, FileIo.clamp(PrefsUtils.getPrefixedInt("fontSize.", appWidgetId, sharedPreferences, 14), 8, 40));
            remoteViews.setViewVisibility(2131165312, sharedPreferences.getBoolean("showPlay." + appWidgetId, true) ? View.VISIBLE : View.GONE);
            remoteViews.setViewVisibility(2131165309, sharedPreferences.getBoolean("showName." + appWidgetId, true) ? View.VISIBLE : View.GONE);
            // Uses the same percent-to-0..255 rounding as the bitmap; the default 0 makes it fully
            // transparent.
            int nameAlpha = (FileIo.clamp(sharedPreferences.getInt("nameOpacity." + appWidgetId, 0), 0, 100) * 255 + 50) / 100;
            // This view is gone only when both showPlay and showName are false.
            remoteViews.setViewVisibility(2131165310, !PrefsUtils.getPrefixedBoolean("showPlay.", appWidgetId, sharedPreferences, true) && !PrefsUtils.getPrefixedBoolean("showName.", appWidgetId, sharedPreferences, true) ? View.GONE : View.VISIBLE);
            remoteViews.setInt(2131165311, "setImageLevel", FileIo.clamp(sharedPreferences.getInt("nameRadius." + appWidgetId, 0), 0, 48));
            // The colour is forced opaque, so transparency comes only from setImageAlpha.
            remoteViews.setInt(2131165311, "setColorFilter", sharedPreferences.getInt("nameBackgroundColor." + appWidgetId, Color.BLACK) | 0xff000000);
            remoteViews.setInt(2131165311, "setImageAlpha", nameAlpha);
            int playColor = sharedPreferences.getInt("playColor." + appWidgetId, Color.WHITE);
            int playSize = PrefsUtils.getPrefixedInt("playSize.", appWidgetId, context.getSharedPreferences("widgets", Context.MODE_PRIVATE), 24);
            int iconSize = 12;
            // playSize in dp is clamped to 12..72 and scaled by density, with 12 px as the floor.
            // Example: 24 dp at density 2.625 gives 63 px.
            int scaledSize = (int) (FileIo.clamp(playSize, 12, 72) * context.getResources().getDisplayMetrics().density);
            if (scaledSize >= 12) {
                iconSize = scaledSize;
            }
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(bitmap);
            // the icon is drawn on a 24x24 grid
            float scale = iconSize / 24.0f;
            canvas.scale(scale, scale);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(playColor);
            // A found camera gets a filled triangle; otherwise a plus sign made of two 2-unit
            // strokes is drawn.
            if (found) {
                Path path = new Path();
                path.moveTo(8.0f, 5.0f);
                path.lineTo(20.0f, 12.0f);
                path.lineTo(8.0f, 19.0f);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                paint.setStrokeWidth(2.0f);
                canvas.drawLine(5.0f, 12.0f, 19.0f, 12.0f, paint);
                canvas.drawLine(12.0f, 5.0f, 12.0f, 19.0f, paint);
            }
            remoteViews.setImageViewBitmap(2131165312, bitmap);
            remoteViews.setContentDescription(2131165312, found ? hint : placeholder);
            // Each intent carries a per-widget data URI and each PendingIntent uses the widget id
            // as its request code. FLAG_UPDATE_CURRENT therefore replaces only this widget's
            // intent, not another widget's.
            Intent intent = new Intent(context, WidgetConfigActivity.class).putExtra("appWidgetId", appWidgetId).setData(Uri.parse("xvms://widget/config/" + appWidgetId));
            PendingIntent pendingIntent;
            if (found) {
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, WidgetTapReceiver.class).setAction("pl.welsano.xvms.WIDGET_TAP").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).setData(Uri.parse("xvms://widget/tap/" + appWidgetId)).putExtra("appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            remoteViews.setOnClickPendingIntent(2131165312, pendingIntent);
            remoteViews.setOnClickPendingIntent(2131165309, pendingIntent);
            remoteViews.setOnClickPendingIntent(2131165313, pendingIntent);
            // The save icon shows only when a camera is found and both photo and showSaveIcon are
            // enabled.
            remoteViews.setViewVisibility(2131165314, found && PrefsUtils.getPrefixedBoolean("photo.", appWidgetId, sharedPreferences, false) && PrefsUtils.getPrefixedBoolean("showSaveIcon.", appWidgetId, sharedPreferences, false) ? View.VISIBLE : View.GONE);
            remoteViews.setOnClickPendingIntent(2131165314, PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, WidgetSaveReceiver.class).setAction("pl.welsano.xvms.WIDGET_SAVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).setData(Uri.parse("xvms://widget/save/" + appWidgetId)).putExtra("appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Cloned before the background bitmaps are set, so each orientation holds only its own
            // bitmap. The two-argument RemoteViews constructor lets the host choose landscape or
            // portrait.
            RemoteViews landscapeViews = remoteViews.clone();
            landscapeViews.setImageViewBitmap(2131165308, createWidgetBitmap(context, appWidgetId, true));
            remoteViews.setImageViewBitmap(2131165308, createWidgetBitmap(context, appWidgetId, false));
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, new RemoteViews(landscapeViews, remoteViews));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void updateAllWidgets(Context context) {
        // Widgets are updated in turn, and an exception from one stops the rest.
        for (int appWidgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CameraWidget.class))) {
            updateWidget(context, appWidgetId);
        }
    }

    public static final void yieldIfNeeded(Continuation continuation, CoroutineContext coroutineContext) {
        // Walks the caller-frame chain only when the continuation is a CoroutineStackFrame and the
        // context holds ContextKeyElement.INSTANCE; the loop keeps no result.
        if ((continuation instanceof CoroutineStackFrame) && coroutineContext.get(ContextKeyElement.INSTANCE) != null) {
            // walks up the caller frames to the root
            CoroutineStackFrame coroutineStackFrame = (CoroutineStackFrame) continuation;
            do {
                coroutineStackFrame = coroutineStackFrame.getCallerFrame();
            } while (coroutineStackFrame != null);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
