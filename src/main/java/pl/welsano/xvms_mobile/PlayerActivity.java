/*
 * Shows one camera channel of a recorder full screen, either on its own or as a focus view over a
 * QuadActivity grid that ActivityRegistry tracks under a token. onCreate builds the views in code:
 * a VideoPager under a bottom control bar and a top header with previous and next camera buttons.
 * onStart then calls connectCameras, which builds a new CameraRequest for the pager from the
 * channel list in cameraConfig. dispatchTouchEvent sends each touch either to the views or to
 * GestureHandler, and every touch moves the auto-hide deadline kept in autoHide. Leaving the app
 * hands the stream to a floating-window service or to picture-in-picture, and finish animates the
 * camera back into the grid when a grid owns the focus.
 */
package pl.welsano.xvms_mobile;

import android.Manifest;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.IntRange;
import unnamed.IntRangeIterator;
import unnamed.OnceKeyEventCallback;
import unnamed.ActivityRegistry;
import unnamed.WidgetHelper;
import unnamed.CameraRequest;
import unnamed.TaskHolder;
import unnamed.EmptyList;
import unnamed.VideoPager;
import unnamed.PrefsUtils;
import unnamed.GestureHandler;
import unnamed.ListUtils;
import unnamed.HikvisionCameraStream;
import unnamed.PlayerUtils;
import unnamed.PlayerAction;
import unnamed.ArrayUtils;
import unnamed.PhotoCallback;
import unnamed.CollectionUtils;
import unnamed.PlayerErrorListener;
import unnamed.RecorderConfigManager;
import unnamed.HideRunnable;
import unnamed.IconClickListener;
import unnamed.FileIo;
import unnamed.SelectionListener;
import unnamed.WindowUtils;
import unnamed.TitleWatcher;
import unnamed.PreviewTask2;
import unnamed.Callback;
import unnamed.LayoutChangeListener;

public class PlayerActivity extends Activity {
    /**
     * Token naming the grid activity in ActivityRegistry that this player is focused from. It is
     * null when the player was opened on its own or once the focus has been released, and every
     * grid interaction looks the owner up again through this token.
     */
    public String currentFocusToken;
    public String lastFocusToken;
    public boolean gridSuspended;
    public boolean attaching;
    public boolean blackout;
    /**
     * Set while the return-to-grid animation runs. Touches are swallowed, finish re-entry is
     * blocked, and onStop closes the activity for good while it is set.
     */
    public boolean finishing;
    public boolean finishPending;
    public boolean destroyed;
    public VideoPager pager;
    public boolean started;
    public LinearLayout controls;
    public TextView stateText;
    public Button modeButton;
    public Button photoButton;
    public boolean permissionPending;
    public boolean writeDenied;
    public boolean sessionPending;
    public boolean skipPip;
    public FrameLayout frame;
    public TextView title;
    public TextView recorderTitle;
    public FrameLayout header;
    public LinearLayout titleGroup;
    public ImageButton previousCamera;
    public ImageButton nextCamera;
    public GestureHandler gestures;
    public boolean overlayRequested;
    public boolean floatingActive;
    public boolean touchInGesture;
    public JSONObject cameraConfig;
    public boolean mainStream;
    /**
     * Auto-hide state: handled records whether the controls and header are visible, and owner
     * holds the uptime deadline as a Long, or null when no hide is scheduled.
     */
    public final OnceKeyEventCallback autoHide;
    public final HideRunnable hideRunnable;
    public int channel;
    public boolean muted;
    public boolean autoLoad;
    /**
     * Zoom and normalised pan centre (0.5, 0.5 is the middle) passed to the pager when a slot is
     * opened; zoom is clamped by computeVideoScale in portrait.
     */
    public float zoom;
    public float offsetX;
    public float offsetY;
    /**
     * Main-thread handler that runs hideRunnable and resumeRunnable; onDestroy removes everything
     * posted to it.
     */
    public final Handler handler;
    public final HideRunnable resumeRunnable;

    public PlayerActivity() {
        OnceKeyEventCallback state = new OnceKeyEventCallback();
        // Starts with the controls visible, but applyWindowStyle in onCreate overwrites both
        // handled and the deadline before the first frame.
        state.handled = true;
        autoHide = state;
        hideRunnable = new HideRunnable(this, 1);
        // Fallback channel 1, unmuted off, auto-loading on; onCreate replaces channel and mute
        // state from the intent or the saved bundle.
        channel = 1;
        muted = true;
        autoLoad = true;
        zoom = 1f;
        offsetX = 0.5f;
        offsetY = 0.5f;
        handler = new Handler(Looper.getMainLooper());
        resumeRunnable = new HideRunnable(this, 2);
    }

    /**
     * The caller passes one Rect that each call overwrites with the view's on-screen bounds. The
     * touch uses raw screen coordinates, so both sides are in the same space, and a hidden or
     * detached view never counts as hit.
     */
    public static final boolean isTouchOver(Rect sharedBounds, MotionEvent event, View view) {
        return view.getVisibility() == View.VISIBLE && view.isShown() && view.getGlobalVisibleRect(sharedBounds)
                && sharedBounds.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static Button addControlButton(PlayerActivity host, LinearLayout row, String label,
                                          Callback onClick) {
        // Adds a wrap-content button with 3 dp of horizontal margin on each side, so the buttons
        // in the scrolling row stay evenly spaced.
        Button button = PlayerUtils.createButton(host, label, false, onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(host.dp(3), 0, host.dp(3), 0);
        row.addView(button, params);
        return button;
    }

    public static final ImageButton createIconButton(PlayerActivity host, int icon, String description, int direction) {
        ImageButton button = new ImageButton(host);
        button.setImageResource(icon);
        // OR-ing with 0xff000000 forces the stored accent colour fully opaque, whatever alpha was
        // saved; each RGB channel is then passed through PlayerUtils.lightenChannel separately.
        int accent = host.getSharedPreferences("playback", MODE_PRIVATE).getInt("accent", 0xff5ce2b2) | 0xff000000;
        button.setColorFilter(Color.rgb(PlayerUtils.lightenChannel(Color.red(accent)),
                PlayerUtils.lightenChannel(Color.green(accent)),
                PlayerUtils.lightenChannel(Color.blue(accent))));
        button.setPadding(host.dp(12), host.dp(12), host.dp(12), host.dp(12));
        button.setContentDescription(description);
        TypedValue value = new TypedValue();
        // Uses the theme's borderless ripple as background, so the icon has touch feedback without
        // a visible box.
        host.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
        button.setBackgroundResource(value.resourceId);
        // The direction (-1 or 1) reaches seekCamera through IconClickListener when the button is
        // tapped.
        button.setOnClickListener(new IconClickListener(host, direction));
        return button;
    }

    /**
     * Moves to the neighbouring camera by direction. When the "preload" preference is off, it
     * changes channel and reconnects itself; otherwise the pager navigates between its preloaded
     * slots.
     */
    public final void seekCamera(int direction) {
        try {
            if (!getSharedPreferences("playback", MODE_PRIVATE).getBoolean("preload", true)) {
                JSONObject config = cameraConfig;
                if (config == null) return;
                JSONArray cameras = config.optJSONArray("cameras");
                if (cameras == null) return;
                IntRange range = FileIo.until(0, cameras.length());
                ArrayList<Integer> all = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
                IntRangeIterator indices = (IntRangeIterator) range.iterator();
                while (indices.hasNext)
                    all.add(cameras.getJSONObject(indices.nextInt()).optInt("channel"));
                ArrayList<Integer> positive = new ArrayList<>();
                for (int index = 0; index < all.size(); index++) {
                    Integer value = all.get(index);
                    if (value > 0) positive.add(value);
                }
                // Channels are gathered from every config entry and non-positive or missing values
                // (optInt gives 0) are dropped, so a list with fewer than two entries leaves
                // nothing to switch to.
                List distinct = ListUtils.distinctSorted(positive);
                if (distinct.size() < 2) return;
                int current = channel;
                if (!distinct.isEmpty()) {
                    // An unknown current channel counts as index 0, and floorMod wraps both ways.
                    // With the list [1, 3, 5]: channel 5 with +1 gives (2+1) mod 3 = 0, which is
                    // channel 1; channel 4 with -1 gives (0-1) floorMod 3 = 2, which is channel 5.
                    int index = distinct.indexOf(current);
                    current = ((Number) distinct.get(
                            Math.floorMod((index < 0 ? 0 : index) + direction, distinct.size()))).intValue();
                }
                channel = current;
                // Labels are refreshed before connecting so the header names the new camera while
                // the stream is still loading.
                updateCameraLabels();
                connectCameras(false);
            } else pager.navigate(direction);
            touchAutoHide();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Releases the grid focus: the token is cleared and removed from the registry before the owner
     * closes its focus view, so the owner is no longer found through it. The frame and pager are
     * then restored to an opaque black, fully visible state.
     */
    public final void detachFocus() {
        String token = currentFocusToken;
        currentFocusToken = null;
        attaching = false;
        // The owner is looked up before the registry entry is removed, because the lookup
        // afterwards would return null.
        QuadActivity owner = ActivityRegistry.findActivity(token);
        if (token != null) ActivityRegistry.activities.remove(token);
        if (owner != null) owner.closeFocus(false);
        if (frame != null) frame.setBackgroundColor(Color.BLACK);
        if (pager != null) {
            pager.animate().cancel();
            pager.setAlpha(1f);
        }
    }

    public final int dp(int value) {
        // Converts dp to pixels by truncation, so dp(1) can be 0 on low-density screens; callers
        // that need a visible line wrap it in Math.max(1, ...).
        return (int) (getResources().getDisplayMetrics().density * value);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without dispatching makes the view tree ignore all touches during the
        // return animation.
        if (finishing) return true;
        if (gestures == null || isInPictureInPictureMode())
            return super.dispatchTouchEvent(event);
        // Whether a gesture may use the stream is decided once on ACTION_DOWN and kept for the
        // rest of the touch sequence, so a drag that starts on a button never pans the video.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            touchInGesture = !isTouchOver(bounds, event, controls) &&
                    !isTouchOver(bounds, event, previousCamera) &&
                    !isTouchOver(bounds, event, nextCamera);
        }
        // Any touch, including on the controls, pushes the auto-hide deadline back.
        touchAutoHide();
        if (!touchInGesture) return super.dispatchTouchEvent(event);
        // Gesty dostaja wspolrzedne wzgledem pagera.
        MotionEvent local = MotionEvent.obtain(event);
        // The copy is shifted by the pager's position inside its parent; the original event stays
        // unchanged for the system.
        local.offsetLocation(-pager.getLeft(), -pager.getTop());
        try {
            gestures.onTouch(local);
        } finally {
            // The obtained copy is recycled even if the gesture handler throws, so pooled
            // MotionEvents are not leaked.
            local.recycle();
        }
        return true;
    }

    /**
     * Hands the current stream to FloatingCameraService and closes this activity. Without overlay
     * permission it opens the system settings instead and lets onResume retry.
     */
    public final void openFloatingWindow() {
        if (floatingActive || currentSession() == null) return;
        if (!Settings.canDrawOverlays(this)) {
            // The flag tells onResume (and onUserLeaveHint) that the user was sent to the overlay
            // settings and that a floating window should be tried on return.
            overlayRequested = true;
            Toast.makeText(this,
                    "W\u0142\u0105cz wy\u015bwietlanie nad innymi aplikacjami, aby zmienia\u0107 rozmiar okna.",
                    Toast.LENGTH_LONG).show();
            try {
                startActivity(new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())
                        )
                );
            } catch (Exception error) {
                // No settings screen could be started, so the retry flag is cleared again and only
                // a message is shown.
                overlayRequested = false;
                stateText.setText("Brak dost\u0119pu do ustawie\u0144 okna p\u0142ywaj\u0105cego.");
            }
            return;
        }
        // floatingActive is set before finish so that finish skips the return-to-grid animation
        // and closes at once.
        floatingActive = true;
        detachFocus();
        try {
            // The service gets the recorder id, channel and stream type, which is enough to open
            // the same view again on its own.
            startForegroundService(new Intent(this, FloatingCameraService.class)
                    .putExtra("recorder",
                            getIntent().getStringExtra("recorder"))
                    .putExtra("channel", channel)
                    .putExtra("main", mainStream));
            finish();
        } catch (Exception error) {
            // If the service cannot be started, the flag is reset so a later attempt is not
            // blocked by the early return.
            floatingActive = false;
            stateText.setText("Nie mo\u017cna otworzy\u0107 okna p\u0142ywaj\u0105cego.");
        }
    }

    public final void enterPip() {
        // Devices without the picture-in-picture feature only get a message; the player stays on
        // screen.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            stateText.setText("Ten telefon nie obs\u0142uguje okna obrazu w obrazie.");
            return;
        }
        if (isInPictureInPictureMode() || currentSession() == null) return;
        // The grid focus is released first, since a picture-in-picture window cannot stay overlaid
        // on the grid.
        detachFocus();
        try {
            // A false return means the system declined, which the message attributes to the app's
            // picture-in-picture setting; an exception is treated the same way.
            if (!enterPictureInPictureMode(new PictureInPictureParams.Builder()
                    .setAspectRatio(new Rational(16, 9)).build()))
                stateText.setText("W\u0142\u0105cz obraz w obrazie dla xVMS w ustawieniach telefonu.");
        } catch (Exception error) {
            stateText.setText("W\u0142\u0105cz obraz w obrazie dla xVMS w ustawieniach telefonu.");
        }
    }

    @Override
    public final void finish() {
        // Re-entry guard: once closing or the return animation has started, further finish calls
        // are ignored.
        if (destroyed || finishing) return;
        QuadActivity owner = ActivityRegistry.findActivity(currentFocusToken);
        if (owner != null && started && isLandscape() && !isInPictureInPictureMode() && !floatingActive) {
            // Powrot do siatki: kamera wraca animacja, zamkniecie po jej koncu lub po limicie czasu.
            finishing = true;
            finishPending = false;
            // Posted as a timeout in case the grid's animation never reports back; it is removed
            // in closeActivity.
            handler.postDelayed(resumeRunnable, 800L);
            PlayerAction onReturned = new PlayerAction(this, 8);
            // The grid's pager is shown again and switched to this channel and stream before the
            // focus view animates back, so the grid shows the same camera when the player
            // disappears.
            owner.setPagerHidden(false);
            owner.selectChannel(channel, mainStream);
            // The wait for the grid's focused tile ends 500 ms ahead at the latest, well before
            // the 800 ms timeout posted above.
            QuadActivity.runWhenFocusReady(owner, owner.currentToken, SystemClock.uptimeMillis() + 500L, onReturned);
            return;
        }
        // Captured before detachFocus clears the token; a player that was a grid focus closes with
        // no window transition so that no slide is shown over the grid.
        boolean hadFocus = currentFocusToken != null;
        detachFocus();
        super.finish();
        if (hadFocus) overridePendingTransition(0, 0);
    }

    public final void touchAutoHide() {
        long value = SystemClock.uptimeMillis();
        // The deadline only moves while the controls are visible and a hide is already scheduled,
        // so in portrait (no deadline) touches never start a timer.
        if (autoHide.handled && (Long) autoHide.owner != null) {
            autoHide.owner = value + 5000L;
            scheduleAutoHide();
        }
    }

    /**
     * Ends the activity once and for all: destroyed blocks any later finish or closeActivity, and
     * the pending timeout is removed. The owner closes its focus immediately or animated depending
     * on the flag, and the activity leaves with no transition.
     */
    public final void closeActivity(boolean immediate) {
        if (destroyed) return;
        destroyed = true;
        finishing = false;
        handler.removeCallbacks(resumeRunnable);
        frame.animate().cancel();
        String token = currentFocusToken;
        currentFocusToken = null;
        QuadActivity owner = ActivityRegistry.findActivity(token);
        if (token != null) ActivityRegistry.activities.remove(token);
        if (owner != null) owner.closeFocus(immediate);
        super.finish();
        overridePendingTransition(0, 0);
    }

    public final HikvisionCameraStream currentSession() {
        return pager.getCurrentSession();
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public final void resizeVideo() {
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (width > 0 && height > 0) {
            float scale;
            // Landscape fills the frame at 16:9 and crops the overflow; portrait and
            // picture-in-picture fit the whole picture. For a 2400x1080 frame, scale is max(150,
            // 120) = 150, giving 2400x1350; for 1080x2400 it is min(67.5, 266.7) = 67.5, giving
            // 1080x607.5.
            if (isLandscape() && !isInPictureInPictureMode())
                scale = Math.max(width / 16f, height / 9f);
            else
                scale = Math.min(width / 16f, height / 9f);
            // The width is rounded up so the video never falls a pixel short of the frame, while
            // the height stays fractional because it is multiplied by the focus scale next.
            int videoWidth = (int) Math.ceil(16.0 * scale);
            float videoHeight = 9f * scale;
            pager.scale = computeVideoScale(zoom);
            // Only the slot showing the current channel is enlarged by the focus scale; the
            // preloaded neighbours keep the plain fitted height.
            for (TaskHolder slot : (Iterable<TaskHolder>) pager.slots.values())
                slot.view.applyScale(videoWidth,
                        (slot.id == pager.currentIndex ? pager.scale : 1f) * videoHeight);
        }
    }

    /**
     * Caps portrait zoom so the scaled 16:9 picture is never taller than the frame. For 1080x2400
     * the fitted height is 607.5, so the cap is 2400/607.5 ≈ 3.95: a zoom of 5 becomes 3.95 and a
     * zoom of 2 stays 2. Landscape, picture-in-picture or an unmeasured frame always give 1.
     */
    public final float computeVideoScale(float current) {
        if (isLandscape() || isInPictureInPictureMode() || frame.getWidth() <= 0)
            return 1f;
        float height = frame.getHeight();
        // Math.max(1, ...) keeps the cap at least 1 even for a frame wider than 16:9, so a zoom of
        // 1 is never reduced.
        return Math.min(current, Math.max(1f, height / (frame.getWidth() * 9f / 16f)));
    }

    public final void updateControlsVisibility() {
        // The control bar and the header are always shown or hidden together, and any pending hide
        // is rescheduled from the current deadline.
        controls.setVisibility(autoHide.handled ? View.VISIBLE : View.GONE);
        header.setVisibility(autoHide.handled ? View.VISIBLE : View.GONE);
        scheduleAutoHide();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 44 returns a chosen channel; when the extra is missing the current channel
        // stays. It reconnects only while started, otherwise onStart does it.
        if (requestCode == 44 && resultCode == RESULT_OK && data != null) {
            channel = data.getIntExtra("channel", channel);
            updateCameraLabels();
            // Clearing gridSuspended here keeps onResume from connecting a second time after this
            // result.
            gridSuspended = false;
            if (started) connectCameras(false);
        }
    }

    @Override
    public final void onBackPressed() {
        // As a grid focus, back goes through finish so the camera animates back into the grid
        // instead of the default back handling.
        if (currentFocusToken != null) finish();
        else super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rotation is handled here rather than by recreating the activity, so window flags,
        // immersive mode, labels and auto-hide are all reapplied.
        applyWindowStyle();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("quadFocusToken");
        // A token is accepted only if its grid is still registered; otherwise the player behaves
        // as if opened on its own.
        currentFocusToken = id == null || ActivityRegistry.findActivity(id) == null ? null : id;
        gridSuspended = savedInstanceState != null && savedInstanceState.getBoolean("gridSuspended");
        if (getIntent().getBooleanExtra("widget", false)
                && getIntent().getBooleanExtra("widgetFullScreen", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Any floating window is stopped so the same stream does not play in two places at once.
        stopService(new Intent(this, FloatingCameraService.class));
        Log.i("xVMSVideo", "create");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        window.getDecorView().setBackgroundColor(Color.BLACK);
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowUtils.configureStatusBar(window);
            WindowUtils.configureNavigationBar(window);
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
        // A restored instance keeps its own channel, stream type and mute state; a fresh start
        // takes them from the intent, with the stream type defaulting to the "main" preference.
        channel = savedInstanceState == null
                ? getIntent().getIntExtra("channel", 1) : savedInstanceState.getInt("channel");
        mainStream = savedInstanceState == null
                ? getIntent().getBooleanExtra("main",
                getSharedPreferences("playback", MODE_PRIVATE).getBoolean("main", false))
                : savedInstanceState.getBoolean("main");
        // A fresh start is always muted; only a restored instance keeps an unmuted state.
        muted = savedInstanceState == null || savedInstanceState.getBoolean("muted");
        frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        frame.setClipChildren(true);
        pager = new VideoPager(this);
        // The pager's callbacks (layout, selection, ready, error) come back into this activity
        // through small adapter classes whose second argument chooses the action.
        pager.setOnLayoutVideo(new PlayerAction(this, 0));
        pager.setOnSelected(new PhotoCallback(this, 0));
        pager.setOnReady(new PlayerAction(this, 1));
        pager.setOnError(new PlayerErrorListener(this, 0));
        frame.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setPadding(dp(10), dp(8), dp(10), dp(8));
        controls.setBackgroundColor(0x22000000);
        View topLine = PlayerUtils.createGradientView(this);
        LinearLayout.LayoutParams topLineParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
        topLineParams.bottomMargin = dp(7);
        controls.addView(topLine, topLineParams);
        stateText = new TextView(this);
        // The status line uses the same opaque accent colour as the icon buttons, without the
        // lightening.
        stateText.setTextColor(getSharedPreferences("playback", MODE_PRIVATE).getInt("accent", 0xff5ce2b2) | 0xff000000);
        stateText.setTextSize(14f);
        stateText.setText("Otwieranie kamery\u2026");
        // Status text changes are observed by a TitleWatcher bound to this activity.
        stateText.addTextChangedListener(new TitleWatcher(this, 0));
        controls.addView(stateText);
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(this);
        addControlButton(this, row, "Wr\u00f3\u0107", new PlayerAction(this, 2));
        // The stream-type button is created directly rather than through addControlButton because
        // it is kept in modeButton and is built with the other boolean argument; its label follows
        // mainStream.
        modeButton = PlayerUtils.createButton(this, mainStream ? "G\u0142\u00f3wny" : "P\u0142ynny", true,
                new PlayerAction(this, 3));
        LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modeParams.setMargins(dp(3), 0, dp(3), 0);
        row.addView(modeButton, modeParams);
        addControlButton(this, row, "Odtwarzanie", new PlayerAction(this, 4));
        // photoButton is kept because savePhoto uses its enabled state to block overlapping
        // snapshots.
        photoButton = addControlButton(this, row, "Zrzut", new PlayerAction(this, 5));
        addControlButton(this, row, "Okno", new PlayerAction(this, 6));
        addControlButton(this, row, "PIP", new PlayerAction(this, 7));
        addControlButton(this, row, "Pon\u00f3w", new PlayerAction(this, 9));
        scroll.addView(row);
        controls.addView(scroll);
        frame.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        header = new FrameLayout(this);
        header.setBackgroundColor(0x30000000);
        header.setMinimumHeight(dp(56));
        titleGroup = new LinearLayout(this);
        titleGroup.setOrientation(LinearLayout.VERTICAL);
        titleGroup.setPadding(0, dp(14), 0, dp(14));
        recorderTitle = new TextView(this);
        recorderTitle.setTextColor(0xb3ffffff);
        recorderTitle.setTextSize(12f);
        recorderTitle.setSingleLine(true);
        recorderTitle.setEllipsize(TextUtils.TruncateAt.END);
        title = new TextView(this);
        title.setTextColor(0xffffffff);
        title.setTextSize(17f);
        title.setText("xVMS \u00b7 Live");
        // The "title" tag lets the title view be found by tag elsewhere.
        title.setTag("title");
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        titleGroup.addView(recorderTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleGroup.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(titleGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Direction -1 and 1 here are the values seekCamera receives.
        previousCamera = createIconButton(this, R.drawable.ic_camera_prev, "Poprzednia kamera", -1);
        nextCamera = createIconButton(this, R.drawable.ic_camera_next, "Nast\u0119pna kamera", 1);
        header.addView(
                previousCamera, new FrameLayout.LayoutParams(
                        dp(48), dp(48),
                        Gravity.START | Gravity.CENTER_VERTICAL));
        header.addView(
                nextCamera, new FrameLayout.LayoutParams(
                        dp(48), dp(48),
                        Gravity.END | Gravity.CENTER_VERTICAL));
        View headerLine = PlayerUtils.createGradientView(this);
        FrameLayout.LayoutParams headerLineParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)), Gravity.BOTTOM);
        headerLineParams.leftMargin = dp(20);
        headerLineParams.rightMargin = dp(20);
        header.addView(headerLine, headerLineParams);
        frame.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(frame);
        // The gesture handler is created after setContentView, when the pager is attached, and
        // before the first touch can reach dispatchTouchEvent, which ignores touches while it is
        // null.
        gestures = new GestureHandler(this, pager,
                new SelectionListener(this, 0),
                new PlayerAction(this, 10),
                new PlayerErrorListener(this, 1),
                new PlayerErrorListener(this, 2),
                new PlayerAction(this, 11),
                new PlayerErrorListener(this, 3),
                new SelectionListener(this, 1),
                1536);
        // Frame size changes call back into this activity, where video sizing depends on the
        // frame's measured width and height.
        frame.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
        applyWindowStyle();
        Log.i("xVMSVideo", "layout ready");
        try {
            String recorder = getIntent().getStringExtra("recorder");
            // A missing recorder extra is looked up as an empty id, so it is reported as a deleted
            // recorder instead of failing.
            cameraConfig = RecorderConfigManager.INSTANCE.findRecorderById(
                    this, recorder == null ? "" : recorder);
            if (cameraConfig == null) {
                stateText.setText("Rejestrator zosta\u0142 usuni\u0119ty. Wybierz kamer\u0119 ponownie w xVMS.");
                // Returns before updateCameraLabels with cameraConfig null, and onStart and
                // onResume then never connect because both require a config.
                return;
            }
            updateCameraLabels();
        } catch (Exception error) {
            stateText.setText("Nie mo\u017cna odczyta\u0107 konfiguracji kamery.");
        }
    }

    @Override
    public final void onDestroy() {
        String lastToken = lastFocusToken;
        // lastFocusToken is removed from the player-token registry, while the current focus token
        // is released separately below.
        if (lastToken != null) ActivityRegistry.pendingActivities.remove(lastToken);
        frame.animate().cancel();
        pager.animate().cancel();
        String token = currentFocusToken;
        QuadActivity owner = ActivityRegistry.findActivity(token);
        if (token != null) ActivityRegistry.activities.remove(token);
        if (owner != null) owner.closeFocus(false);
        currentFocusToken = null;
        // Removes the return timeout, the auto-hide and every other pending post so none of them
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // The streams are released before the pager's executor is shut down, after which savePhoto
        // refuses new snapshot work.
        pager.release();
        pager.handler.removeCallbacksAndMessages(null);
        pager.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean enabled, Configuration configuration) {
        super.onPictureInPictureModeChanged(enabled, configuration);
        // Entering or leaving picture-in-picture changes sizing, immersive flags and whether
        // controls are shown, so the whole window style is reapplied.
        applyWindowStyle();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 88 is the code used by savePhoto for the storage permission; clearing permissionPending
        // lets onUserLeaveHint act again.
        if (requestCode == 88) {
            permissionPending = false;
            // An empty result, as when the request is cancelled, counts as a denial.
            Integer granted = grantResults.length == 0 ? null : grantResults[0];
            if (granted != null && granted == PackageManager.PERMISSION_GRANTED) {
                HikvisionCameraStream session = currentSession();
                // With permission granted the snapshot is retried at once, but only if the stream
                // already has frames; otherwise writeDenied is set and nothing is saved.
                if (session != null && session.hasFrames()) {
                    savePhoto();
                    return;
                }
                writeDenied = true;
                return;
            }
            Toast.makeText(this, "Zapis zdj\u0119\u0107 wymaga dost\u0119pu do pami\u0119ci telefonu.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared on every resume so that a later onUserLeaveHint is not blocked by an earlier
        // setting.
        skipPip = false;
        if (gridSuspended) {
            gridSuspended = false;
            // A suspended grid is reconnected only when auto-loading is on and a config was
            // loaded.
            if (autoLoad && cameraConfig != null) connectCameras(false);
        }
        if (overlayRequested) {
            overlayRequested = false;
            // Permission granted in settings: the follow-up is posted to the handler, which runs
            // it after onResume returns, not during it.
            if (Settings.canDrawOverlays(this)) handler.post(new HideRunnable(this, 3));
            else stateText.setText("Nie przyznano zgody na okno p\u0142ywaj\u0105ce. Dost\u0119pny jest PiP systemowy.");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only channel, stream type, mute state and grid suspension survive recreation; zoom, pan
        // and the focus token do not.
        outState.putInt("channel", channel);
        outState.putBoolean("main", mainStream);
        outState.putBoolean("muted", muted);
        outState.putBoolean("gridSuspended", gridSuspended);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // started is set before the connect check because connectCameras does nothing while it is
        // false.
        started = true;
        // Connects only when nothing is playing yet, so returning from the background reuses a
        // session still held by the pager.
        if (!gridSuspended && autoLoad && currentSession() == null && cameraConfig != null)
            connectCameras(false);
    }

    @Override
    public final void onStop() {
        started = false;
        // Leaving the screen during the return animation ends the activity outright instead of
        // waiting for the timeout.
        if (finishing) closeActivity(false);
        // In picture-in-picture the activity is stopped but still visible, so the streams are
        // kept.
        if (!isInPictureInPictureMode()) pager.release();
        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Automatic hand-off when the user leaves is skipped for a permission dialog, a widget
        // launch, a pending overlay request, an active floating window, no stream, or auto-loading
        // off.
        if (skipPip || permissionPending || getIntent().getBooleanExtra("widget", false) ||
                overlayRequested || floatingActive || currentSession() == null ||
                !autoLoad) return;
        // The floating window is preferred when overlays are allowed; otherwise system
        // picture-in-picture is used.
        if (Settings.canDrawOverlays(this)) openFloatingWindow();
        else enterPip();
    }

    public final void scheduleAutoHide() {
        // The old hide is always cancelled first, so at most one is pending; a null deadline
        // leaves nothing scheduled.
        handler.removeCallbacks(hideRunnable);
        Long deadline = (Long) autoHide.owner;
        if (deadline != null) {
            long delay = deadline - SystemClock.uptimeMillis();
            // A deadline already passed is posted with zero delay rather than a negative one.
            handler.postDelayed(hideRunnable, delay < 0L ? 0L : delay);
        }
    }

    public final void setBlackout(boolean value) {
        // Only a grid focus has something behind it; without an owner the call changes nothing,
        // not even the blackout flag.
        QuadActivity owner = ActivityRegistry.findActivity(currentFocusToken);
        if (owner == null) return;
        blackout = value;
        // A transparent frame lets the grid show through; black together with the grid's pager
        // hidden covers the grid entirely.
        frame.setBackgroundColor(value ? Color.BLACK : Color.TRANSPARENT);
        owner.setPagerHidden(value);
    }

    /**
     * Rebuilds the pager from cameraConfig and the current channel; fromPager is true when the
     * pager itself asked for the reload, in which case an active gesture is not cancelled.
     */
    public final void connectCameras(boolean fromPager) {
        try {
            JSONObject config = cameraConfig;
            // Requires a loaded config and a started activity; onStart and onResume call again
            // once both hold.
            if (config == null || !started) return;
            if (ActivityRegistry.findActivity(currentFocusToken) != null) {
                setBlackout(false);
                // While attaching, the pager stays invisible so the grid, now showing the same
                // channel, is seen until the new stream is ready.
                attaching = true;
                pager.animate().cancel();
                pager.setAlpha(0f);
                QuadActivity owner = ActivityRegistry.findActivity(currentFocusToken);
                if (owner != null) owner.selectChannel(channel, mainStream);
            }
            autoLoad = true;
            stateText.setText("\u0141\u0105czenie\u2026");
            if (!fromPager) gestures.cancel();
            // The current slot receives the zoom, pan and portrait-clamped scale before the old
            // sessions are released.
            pager.setTransform(zoom, offsetX, offsetY, computeVideoScale(zoom));
            int current = channel;
            boolean main = mainStream;
            boolean vca = getSharedPreferences("playback", MODE_PRIVATE).getBoolean("vca", false);
            // Existing sessions are released before the new channel and request are set, so no old
            // stream keeps playing under the new request.
            pager.release();
            pager.currentIndex = current;
            JSONArray cameras = config.optJSONArray("cameras");
            List channels;
            if (cameras != null) {
                IntRange range = FileIo.until(0, cameras.length());
                ArrayList<Integer> all = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
                IntRangeIterator indices = (IntRangeIterator) range.iterator();
                while (indices.hasNext)
                    all.add(cameras.getJSONObject(indices.nextInt()).optInt("channel"));
                ArrayList<Integer> positive = new ArrayList<>();
                for (int index = 0; index < all.size(); index++) {
                    Integer value = all.get(index);
                    if (value > 0) positive.add(value);
                }
                List distinct = ListUtils.distinctSorted(positive);
                // Biezacy kanal zawsze jest na liscie, nawet gdy nie ma go w konfiguracji.
                channels = distinct.contains(Integer.valueOf(current))
                        ? distinct : ListUtils.plus(WidgetHelper.singletonListOf(Integer.valueOf(current)), distinct);
            } else {
                // Without a camera array only the current channel is opened.
                channels = WidgetHelper.singletonListOf(current);
            }
            // The "vca" preference is read per call, so a changed setting takes effect on the next
            // connect.
            pager.playlist = new CameraRequest(config, channels, main, vca);
            pager.reloadSlots(pager.playlist);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void savePhoto() {
        // The button is disabled while a snapshot runs, which blocks double taps from starting a
        // second one.
        if (!photoButton.isEnabled()) return;
        // Up to Android 9 writing the photo needs the storage permission; the request is made
        // first and onRequestPermissionsResult retries the snapshot.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            // permissionPending keeps onUserLeaveHint from moving the stream away while the system
            // dialog is shown.
            permissionPending = true;
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 88);
            return;
        }
        photoButton.setEnabled(false);
        PhotoCallback done = new PhotoCallback(this, 1);
        CameraRequest request = pager.playlist;
        TaskHolder slot = (TaskHolder) pager.slots.get(pager.currentIndex);
        HikvisionCameraStream session = slot != null ? slot.stream : null;
        // The snapshot runs on the pager's executor only when the current slot is ready with a
        // live session and the executor still accepts work; any missing piece goes straight to the
        // callback as an error.
        if (request != null && slot != null && slot.stopped && session != null && !pager.executor.isShutdown()) {
            pager.executor.execute(new PreviewTask2(request, session, pager, slot, done, 0));
            return;
        }
        // Failing through the same callback used for success keeps the button's enabled state
        // handled in one place.
        done.apply(null, new IllegalStateException("Poczekaj na obraz kamery."));
    }

    /**
     * Reapplies everything that depends on orientation, picture-in-picture or grid focus; it is
     * called on create, rotation and picture-in-picture changes.
     */
    public final void applyWindowStyle() {
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        window.getDecorView().setBackgroundColor(Color.BLACK);
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowUtils.configureStatusBar(window);
            WindowUtils.configureNavigationBar(window);
        }
        String token = currentFocusToken;
        // Over a live grid the window and decor are made transparent so the grid shows through,
        // and the frame follows the blackout state.
        if (token != null && ActivityRegistry.findActivity(token) != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            frame.setBackgroundColor(blackout ? Color.BLACK : Color.TRANSPARENT);
        }
        // Sticky immersive mode with the navigation bar hidden is used only in landscape or
        // picture-in-picture; portrait keeps the navigation bar.
        int immersive = !isLandscape() && !isInPictureInPictureMode() ? 0
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(immersive |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        pager.cancelAnimation();
        pager.setTransition(WidgetHelper.getTransition(this));
        // Preloading neighbouring cameras is turned off in picture-in-picture even when the
        // preference enables it.
        pager.setPreload(WidgetHelper.isPreloadEnabled(this) &&
                !isInPictureInPictureMode());
        updateCameraLabels();
        // The controls are shown in portrait and landscape full screen and hidden in
        // picture-in-picture.
        boolean overlay = !isInPictureInPictureMode();
        boolean landscape = isLandscape();
        long now = SystemClock.uptimeMillis();
        autoHide.handled = overlay;
        // A 5-second deadline starts only in landscape full screen; otherwise owner is null and
        // touches do not restart a timer.
        autoHide.owner = overlay && landscape ? Long.valueOf(now + 5000L) : null;
        updateControlsVisibility();
        // Posted to the frame so it runs after the new layout pass, when the frame has its new
        // size.
        frame.post(new HideRunnable(this, 0));
    }

    public final void updateCameraLabels() {
        try {
            boolean portrait = !isLandscape() && !isInPictureInPictureMode();
            int inset = dp(56);
            FrameLayout.LayoutParams centerParams =
                    (FrameLayout.LayoutParams) titleGroup.getLayoutParams();
            // Equal 56 dp side margins keep the centred titles clear of the 48 dp camera buttons
            // on both edges.
            centerParams.leftMargin = inset;
            centerParams.rightMargin = inset;
            titleGroup.setLayoutParams(centerParams);
            title.setGravity(Gravity.CENTER);
            recorderTitle.setGravity(Gravity.CENTER);
            recorderTitle.setVisibility(portrait && cameraConfig != null ? View.VISIBLE : View.GONE);
            previousCamera.setVisibility(isInPictureInPictureMode() ? View.GONE : View.VISIBLE);
            nextCamera.setVisibility(isInPictureInPictureMode() ? View.GONE : View.VISIBLE);
            JSONObject config = cameraConfig;
            JSONArray cameras = config == null ? null : config.optJSONArray("cameras");
            String cameraName = PrefsUtils.defaultName(channel, "Kamera ");
            if (cameras != null)
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject camera = cameras.getJSONObject(i);
                    // Every entry for the channel overwrites the name, so with duplicate entries
                    // the last one wins; the default comes from PrefsUtils.defaultName.
                    if (camera.optInt("channel") == channel)
                        cameraName = camera.optString("name", cameraName);
                }
            String recorderName = config != null ? config.optString("name") : "xVMS";
            recorderTitle.setText(recorderName);
            recorderTitle.setContentDescription(recorderName);
            // Portrait shows only the camera name (the recorder has its own line); landscape and
            // picture-in-picture combine both on one line, and the content description always has
            // both.
            title.setText(config == null ? "xVMS \u00b7 Live"
                    : portrait ? cameraName : recorderName + " \u00b7 " + cameraName);
            title.setContentDescription(recorderName + " \u00b7 " + cameraName);
            List channels;
            if (cameras != null) {
                IntRange range = FileIo.until(0, cameras.length());
                ArrayList<Integer> all = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
                IntRangeIterator indices = (IntRangeIterator) range.iterator();
                while (indices.hasNext)
                    all.add(cameras.getJSONObject(indices.nextInt()).optInt("channel"));
                ArrayList<Integer> positive = new ArrayList<>();
                for (int index = 0; index < all.size(); index++) {
                    Integer value = all.get(index);
                    if (value > 0) positive.add(value);
                }
                channels = ListUtils.distinctSorted(positive);
            } else {
                channels = EmptyList.INSTANCE;
            }
            // The arrows are enabled only with at least two distinct positive channels, the same
            // condition under which seekCamera switches.
            boolean multiple = channels.size() > 1;
            Iterator iterator = ArrayUtils.asList(new ImageButton[]{previousCamera, nextCamera}).iterator();
            while (iterator.hasNext()) {
                ImageButton button = (ImageButton) iterator.next();
                button.setEnabled(multiple);
                button.setAlpha(multiple ? 0.95f : 0.2f);
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Przepuszcza wyjatki sprawdzane (np. JSONException) bez opakowywania.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable propagates
        // unchanged, and the return type lets callers write throw at the call site.
        throw (T) thrown;
    }
}
