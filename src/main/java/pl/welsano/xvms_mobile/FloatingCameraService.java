/*
 * Runs a foreground service that shows a camera preview in a window floating over other apps. Each
 * start command reads the recorder, channel and stream choice from the intent, posts an ongoing
 * notification with open and close actions, stops any previous stream, removes the old window and
 * builds a new one. A "stop" action or a null intent ends the service. The window stacks a title
 * bar (caption, fullscreen and close buttons), a SurfaceView and a bottom bar with a resize
 * handle. Touch listeners and the surface callback get this service, and clampToScreen and
 * updateWindowLayout keep layoutParams at a 16:9 video area inside the screen. The player field
 * and sessionId are volatile and shared with a single-thread executor that receives a PreviewTask
 * each time a stream is stopped.
 */
package pl.welsano.xvms_mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ClickListener;
import unnamed.CaptionTouchListener;
import unnamed.FloatingSurfaceCallback;
import unnamed.GestureHandler;
import unnamed.GestureTouchListener;
import unnamed.HikvisionCameraStream;
import unnamed.PrefsOrStopTask;
import unnamed.PreviewTask;
import unnamed.FileIo;
import unnamed.ResizeTouchListener;
import unnamed.SurfaceControlHelper;
import unnamed.SynchronizedLazy;
import unnamed.TapAction;
import unnamed.TouchAnchor;
import unnamed.TouchState;
import unnamed.WidgetHelper;

public final class FloatingCameraService extends Service {
    /**
     * Runs the PreviewTask queued by stopPlayer. It is shut down in onDestroy after the last
     * stopPlayer call, so that final task is still accepted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper. All of its pending callbacks are cleared in onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Computed once on first getValue. createOverlayWindow casts the result to SharedPreferences
     * to read the saved window width.
     */
    public final SynchronizedLazy prefsProvider = new SynchronizedLazy(new PrefsOrStopTask(0, this));
    public WindowManager windowManager;
    public LinearLayout rootLayout;
    public WindowManager.LayoutParams layoutParams;
    public TextView captionView;
    /**
     * stopPlayer sets this to null before stopping the old stream.
     */
    public volatile HikvisionCameraStream player;

    public String recorderName = "";
    public int channel = 1;
    public boolean mainStream;
    /**
     * Incremented by every stopPlayer call, whether or not a stream was running.
     */
    public volatile int sessionId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Later overlay calls depend on windowManager being set here. The "camera_window" channel
        // is created here so it exists before onStartCommand posts a notification on it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .createNotificationChannel(new NotificationChannel("camera_window",
                        "Pływające okno kamery", NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int ignoredStartId) {
        // A null intent is caught by the ternary before getAction is called, so both a null intent
        // and the "stop" action reach stopSelf safely.
        if ((WidgetHelper.objectsEqual(intent != null ? intent.getAction() : null, "stop"))
                || intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String rec = intent.getStringExtra("recorder");
        recorderName = rec != null ? rec : "";
        channel = intent.getIntExtra("channel", 1);
        // If the intent has no "main" extra, the stored "main" flag from the "playback"
        // preferences is used.
        mainStream = intent.getBooleanExtra("main", getSharedPreferences("playback", MODE_PRIVATE).getBoolean("main", false));

        // Request codes 81 and 82 keep the two PendingIntents apart. FLAG_UPDATE_CURRENT replaces
        // the extras, so the open action always carries the current recorder, channel and stream
        // choice.
        PendingIntent open = PendingIntent.getActivity(this, 81, createPlayerIntent(),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent close = PendingIntent.getService(this, 82,
                new Intent(this, FloatingCameraService.class).setAction("stop"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this, "camera_window")
                .setSmallIcon(2131099658)
                .setContentTitle("xVMS · okno kamery")
                .setContentText("Podgląd jest aktywny")
                .setContentIntent(open)
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(null, "Zamknij", close).build())
                .build();
        // The service enters the foreground before the permission and recorder checks below, so
        // even the early-stop path has posted the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SurfaceControlHelper.startForegroundNotification(this, notification);
        } else {
            startForeground(81, notification);
        }
        // Without overlay permission the window cannot be added, and without a recorder there is
        // nothing to show, so the service stops.
        if (!Settings.canDrawOverlays(this) || recorderName.length() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every start command replaces the previous stream and window instead of stacking a second
        // one. A removeView failure is ignored so the rebuild still happens.
        stopPlayer();
        LinearLayout oldLayout = rootLayout;
        rootLayout = null;
        if (oldLayout != null) {
            try {
                windowManager.removeView(oldLayout);
            } catch (Exception ignored) {
            }
        }
        // If the window cannot be built, the user sees a toast and the service stops.
        // START_NOT_STICKY is returned on every path.
        try {
            createOverlayWindow();
        } catch (Exception ignored) {
            Toast.makeText(this, "Nie można utworzyć okna kamery.", Toast.LENGTH_LONG).show();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size can change with the configuration, for example on rotation, so the
        // window is clamped again and re-laid out.
        updateWindowLayout();
    }

    @Override
    public void onDestroy() {
        // The stream is stopped first so its PreviewTask is queued before the executor is shut
        // down. shutdown still runs tasks that were already queued.
        stopPlayer();
        LinearLayout oldLayout = rootLayout;
        rootLayout = null;
        if (oldLayout != null) {
            try {
                windowManager.removeView(oldLayout);
            } catch (Exception ignored) {
            }
        }
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Keeps the window at 16:9 (plus bars) and inside the screen. */
    public final void clampToScreen() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // The 60dp reserved here is the 36dp title bar plus the 24dp bottom bar. For a 1080x2280
        // px screen at density 2.75: 2280-165=2115, 2115*16/9=3760, so
        // maxWidth=min(1080,3760)=1080.
        int availableHeight = size.y - dp(60);
        // availableHeight and maxWidth are both floored at 1, so a very small display still gives
        // a positive width range.
        int maxWidth = Math.min(size.x, (availableHeight < 1 ? 1 : availableHeight) * 16 / 9);
        if (maxWidth < 1) {
            maxWidth = 1;
        }
        // The lower bound is min(dp(160), maxWidth), so it never passes the upper bound on a
        // narrow screen. With the numbers above, the width is kept between 440 and 1080 px, and a
        // width of 768 gives a height of 165+432=597.
        layoutParams.width = FileIo.clamp(layoutParams.width, Math.min(dp(160), maxWidth), maxWidth);
        layoutParams.height = dp(60) + layoutParams.width * 9 / 16;
        // When the window is wider or taller than the screen, the largest allowed offset is
        // floored at 0, which pins the window to the top-left edge.
        int maxX = size.x - layoutParams.width;
        layoutParams.x = FileIo.clamp(layoutParams.x, 0, maxX < 0 ? 0 : maxX);
        int maxY = size.y - layoutParams.height;
        layoutParams.y = FileIo.clamp(layoutParams.y, 0, maxY < 0 ? 0 : maxY);
    }

    public final void createOverlayWindow() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // The saved width is in dp (default 280) and is converted to pixels. The height adds the
        // 60dp of bars to a 16:9 video area; at density 2 that is 560 px wide and 120+315=435 px
        // high.
        int width = dp(((SharedPreferences) prefsProvider.getValue()).getInt("widthDp", 280));
        int height = dp(60) + width * 9 / 16;
        // TYPE_APPLICATION_OVERLAY needs the overlay permission checked in onStartCommand.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_KEEP_SCREEN_ON
        // stops the screen from sleeping while the window is shown.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.OPAQUE);
        // TOP|START gravity makes x and y offsets from the top-left corner, which is what
        // clampToScreen's 0-to-screen-minus-window ranges assume.
        params.gravity = Gravity.TOP | Gravity.START;
        // The window starts flush with the right edge, 80dp from the top, and is then clamped.
        params.x = size.x - width;
        params.y = dp(80);
        layoutParams = params;
        clampToScreen();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.setElevation(dp(8));
        // rootLayout is set before the window is added, so a failure in addView still leaves the
        // layout recorded.
        rootLayout = layout;

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(-15395563);
        TextView caption = new TextView(this);
        caption.setText("Łączenie…");
        caption.setTextSize(12.0F);
        caption.setTextColor(Color.WHITE);
        caption.setPadding(dp(8), 0, dp(8), 0);
        caption.setGravity(Gravity.CENTER_VERTICAL);
        caption.setIncludeFontPadding(false);
        caption.setMaxLines(1);
        caption.setEllipsize(TextUtils.TruncateAt.END);
        captionView = caption;
        // A zero width with weight 1 gives the caption all the space the two 38dp buttons leave,
        // and long text is cut at the end.
        titleBar.addView(caption, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

        ImageButton fullscreenButton = new ImageButton(this);
        fullscreenButton.setImageResource(2131099657);
        // The OR forces full alpha, so a stored accent without an opaque alpha byte still draws as
        // a solid color. The resize handle uses the same rule.
        fullscreenButton.setColorFilter(getSharedPreferences("playback", MODE_PRIVATE).getInt("accent", -10689870) | 0xff000000);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
        fullscreenButton.setContentDescription("Otwórz pełny ekran");
        fullscreenButton.setPadding(dp(8), dp(6), dp(8), dp(6));
        fullscreenButton.setOnClickListener(new ClickListener(0, this));
        titleBar.addView(fullscreenButton, new LinearLayout.LayoutParams(dp(38), LinearLayout.LayoutParams.MATCH_PARENT));

        PrefsOrStopTask closeAction = new PrefsOrStopTask(1, this);
        TextView closeButton = new TextView(this);
        closeButton.setText("×");
        closeButton.setContentDescription("Zamknij okno kamery");
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextSize(21.0F);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setOnClickListener(new ClickListener(1, closeAction));
        titleBar.addView(closeButton, new LinearLayout.LayoutParams(dp(38), LinearLayout.LayoutParams.MATCH_PARENT));
        // The 36dp title bar and the 24dp bottom bar add up to the 60dp that the height formula
        // reserves, leaving width*9/16 for the surface.
        layout.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(36)));

        // Dragging the caption moves the window.
        TouchState captionStartX = new TouchState();
        TouchState captionStartY = new TouchState();
        TouchAnchor captionAnchorX = new TouchAnchor();
        TouchAnchor captionAnchorY = new TouchAnchor();
        // The caption drag and the resize handle each get their own TouchState and TouchAnchor
        // objects, so the two gestures never share state.
        captionView.setOnTouchListener(new CaptionTouchListener(captionStartX, captionStartY, captionAnchorX, this, captionAnchorY));

        SurfaceView surfaceView = new SurfaceView(this);
        // A zero height with weight 1 makes the surface fill whatever lies between the two bars.
        layout.addView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        TapAction tapAction = new TapAction(this, 0);
        GestureHandler gestureHandler = new GestureHandler(this, surfaceView, tapAction, null, null, null, null, null, null, 2040);
        surfaceView.setOnTouchListener(new GestureTouchListener(gestureHandler));
        surfaceView.getHolder().addCallback(new FloatingSurfaceCallback(this, layout));

        FrameLayout bottomBar = new FrameLayout(this);
        bottomBar.setBackgroundColor(-16053493);
        TextView resizeHandle = new TextView(this);
        resizeHandle.setText("◢");
        resizeHandle.setContentDescription("Zmień rozmiar okna");
        resizeHandle.setTextSize(24.0F);
        resizeHandle.setTextColor(getSharedPreferences("playback", MODE_PRIVATE).getInt("accent", -10689870) | 0xff000000);
        resizeHandle.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        bottomBar.addView(resizeHandle, new FrameLayout.LayoutParams(dp(48), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // Dragging the handle resizes the window.
        TouchState resizeStartX = new TouchState();
        TouchState resizeStartY = new TouchState();
        TouchAnchor resizeStartWidth = new TouchAnchor();
        resizeHandle.setOnTouchListener(new ResizeTouchListener(resizeStartX, resizeStartY, resizeStartWidth, this));
        layout.addView(bottomBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(24)));

        // The window is added only after every child is built and layoutParams is clamped. An
        // exception here is caught in onStartCommand.
        windowManager.addView(layout, layoutParams);
    }

    public final int dp(int value) {
        // The cast truncates toward zero: at density 2.75, 1dp becomes 2 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final Intent createPlayerIntent() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. The extras
        // copy the current recorder, channel and stream choice.
        return new Intent(this, PlayerActivity.class).putExtra("recorder", recorderName).putExtra("channel", channel)
                .putExtra("main", mainStream).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public final void stopPlayer() {
        sessionId++;
        HikvisionCameraStream stream = player;
        // The field is cleared before stop and release run on the calling thread. The same stream
        // is then handed to a PreviewTask on the executor.
        player = null;
        if (stream != null) {
            stream.stop();
            stream.release();
            executor.execute(new PreviewTask(stream, 0));
        }
    }

    public final void updateWindowLayout() {
        LinearLayout layout = rootLayout;
        // Does nothing when there is no window. If the layout update throws, the service stops.
        if (layout != null) {
            clampToScreen();
            try {
                windowManager.updateViewLayout(layout, layoutParams);
            } catch (Exception ignored) {
                stopSelf();
            }
        }
    }
}
