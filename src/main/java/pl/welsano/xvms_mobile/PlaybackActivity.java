/*
 * Plays back one channel's recordings from a recorder that is looked up by the intent's "recorder"
 * extra, with a timeline, date navigation and playback controls built in code over a full-screen
 * video view. onCreate builds the views and resolves the recorder, and onStart opens a
 * PlaybackController session and starts loading the current day. Loading, seeking, crop rendering,
 * snapshots and session teardown run as tasks on one background executor, and each task is
 * constructed with this activity. loadGeneration and seekGeneration are incremented for each new
 * load or seek and by onStop, and the new values are handed to the tasks. onStop detaches and
 * closes the session, so the next onStart opens a fresh one and reloads the day.
 */
package pl.welsano.xvms_mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PlaybackRunnable;
import unnamed.WidgetHelper;
import unnamed.RenderTask;
import unnamed.EnumListIterator;
import unnamed.DelayedAction;
import unnamed.SwitchAction;
import unnamed.CropParams;
import unnamed.LoadTask;
import unnamed.PlaybackController;
import unnamed.ConfigurationRunnable;
import unnamed.RecordingCalendarDialog;
import unnamed.IllegalStateWithCode;
import unnamed.EventSearchParams;
import unnamed.EmptyList;
import unnamed.ScaledTextureView;
import unnamed.ClockUpdater;
import unnamed.TimeRange;
import unnamed.GestureHandler;
import unnamed.ListUtils;
import unnamed.PlayerUtils;
import unnamed.PlaybackTimelineView;
import unnamed.RecorderConfigManager;
import unnamed.FileIo;
import unnamed.WindowUtils;
import unnamed.PlaybackZoomListener;
import unnamed.PlaybackAction;
import unnamed.PlaybackCallback;
import unnamed.Callback;
import unnamed.LayoutChangeListener;
import unnamed.PictureLoadTask;

/**
 * Fields are public and mutable because the callbacks and tasks built in this class receive the
 * activity itself rather than copies of its state.
 */
public final class PlaybackActivity extends Activity {
    /**
     * A single-thread executor runs submitted tasks one at a time in submission order, so the
     * teardown that onStop queues for a session runs after any earlier task queued for that
     * session.
     */
    public final @org.jetbrains.annotations.NotNull ExecutorService executor;
    /**
     * Bound to the main looper; it drives the once-a-second clock ticker, and onDestroy clears
     * everything posted to it.
     */
    public final @org.jetbrains.annotations.NotNull Handler handler;
    @org.jetbrains.annotations.Nullable
    public JSONObject recorder;
    public int channel = 1;
    /**
     * Playback position as seconds since midnight; it is saved under "seconds" and clamped to
     * 0..86399 wherever it is shown.
     */
    public int secondOfDay;
    public float zoom = 1.0F;
    public float pivotX = 0.5F;
    public float pivotY = 0.5F;
    /**
     * True after recreation from a bundle or after onStop; it makes the next loadDay of the same
     * day resume at secondOfDay instead of 0, and loadDay clears it.
     */
    public boolean restoringState;
    public boolean hasLoaded;
    /**
     * Set when write permission arrives while the video is not yet ready or still hidden, so a
     * snapshot cannot be taken at that moment.
     */
    public boolean permissionGranted;
    /**
     * Cleared by loadDay, seekTo and onStop; startRenderIfReady does nothing while it is false.
     */
    public boolean surfaceReady;
    public boolean seekActive;
    public boolean started;
    public boolean paused;
    /**
     * Set just before a RenderTask is queued; while true, startRenderIfReady queues no further
     * render.
     */
    public boolean redrawPending;
    @org.jetbrains.annotations.NotNull
    public EventSearchParams recordingFilter;
    public int playbackSpeed = 1;
    @org.jetbrains.annotations.NotNull
    public LocalDate date = LocalDate.now();
    @org.jetbrains.annotations.Nullable
    public ScaledTextureView videoView;
    @org.jetbrains.annotations.Nullable
    public Button dateButton;
    @org.jetbrains.annotations.Nullable
    public Button clockButton;
    @org.jetbrains.annotations.Nullable
    public Button cameraButton;
    @org.jetbrains.annotations.Nullable
    public Button pauseButton;
    @org.jetbrains.annotations.Nullable
    public Button speedButton;
    @org.jetbrains.annotations.Nullable
    public TextView statusText;
    @org.jetbrains.annotations.Nullable
    public ProgressBar progressBar;
    @org.jetbrains.annotations.Nullable
    public PlaybackTimelineView timeline;
    /**
     * Recording spans as TimeRange items; seekTo takes the first span starting at or after a
     * target and otherwise the last span's end, so the list is expected in start order.
     */
    @org.jetbrains.annotations.Nullable
    public List recordings = EmptyList.INSTANCE;

    public final @org.jetbrains.annotations.NotNull DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    public final @org.jetbrains.annotations.NotNull DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
    @org.jetbrains.annotations.Nullable
    public AtomicBoolean cancelled;

    /**
     * Written on the main thread and marked volatile so executor threads see each new value.
     */
    public volatile int loadGeneration;
    public volatile int seekGeneration;
    @org.jetbrains.annotations.Nullable
    public PlaybackController session;
    @org.jetbrains.annotations.Nullable
    public Integer pendingSeek = null;
    @org.jetbrains.annotations.Nullable
    public RecordingCalendarDialog popup;
    @org.jetbrains.annotations.Nullable
    public Integer previewSecond;
    @org.jetbrains.annotations.Nullable
    public GestureHandler gestureDetector;
    @org.jetbrains.annotations.Nullable
    public Button photoButton;
    @org.jetbrains.annotations.Nullable
    public LinearLayout controlsPanel;
    @org.jetbrains.annotations.Nullable
    public LinearLayout headerLayout;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture, so one gesture is never split
     * between the panels and the video.
     */
    public boolean touchOutside = false;
    public final @org.jetbrains.annotations.NotNull ClockUpdater clockTicker;

    public PlaybackActivity() {
        super();
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
        this.recordingFilter = EventSearchParams.ALL;
        this.cancelled = new AtomicBoolean(false);
        this.clockTicker = new ClockUpdater(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = this.getWindow();
        // Opaque black status and navigation bars, so the bars match the black video background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(new ColorDrawable(0xFF000000));
        window.getDecorView().setBackgroundColor(0xFF000000);
        window.setStatusBarColor(0xFF000000);
        window.setNavigationBarColor(0xFF000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowUtils.configureStatusBar(window);
            WindowUtils.configureNavigationBar(window);
        }
        // LAYOUT_STABLE keeps insets steady while the status bar is hidden by FULLSCREEN.
        this.getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        // Channel 1 is used when the intent carries no channel.
        this.channel = this.getIntent().getIntExtra("channel", 1);
        try {
            // onSaveInstanceState stores the day with LocalDate.toString, the ISO form that
            // LocalDate.parse reads back.
            String storedDate = savedInstanceState != null ? savedInstanceState.getString("day") : null;
            this.date = storedDate != null ? LocalDate.parse(storedDate) : this.date;
        } catch (Exception error) {
            // An unreadable saved day keeps the current one
        }
        // A fresh start begins at midnight, second 0.
        this.secondOfDay = savedInstanceState != null ? savedInstanceState.getInt("seconds") : 0;
        this.restoringState = savedInstanceState != null;
        // The filter is restored by enum name; a missing or unknown name leaves foundFilter null
        // and falls back to ALL.
        String storedFilter = savedInstanceState != null ? savedInstanceState.getString("recordingFilter") : null;
        EnumListIterator filters = new EnumListIterator(0, EventSearchParams.entries);
        EventSearchParams foundFilter = null;
        while (filters.hasNext()) {
            EventSearchParams candidate = (EventSearchParams) filters.next();
            if (WidgetHelper.objectsEqual(candidate.name(), storedFilter)) {
                foundFilter = candidate;
                break;
            }
        }
        this.recordingFilter = foundFilter == null ? EventSearchParams.ALL : foundFilter;

        // The FrameLayout stacks a full-size video view with the header pinned to the top and the
        // controls pinned to the bottom, both drawn over the video.
        FrameLayout contentView = new FrameLayout(this);
        contentView.setBackgroundColor(0xFF000000);
        this.videoView = new ScaledTextureView(this);
        // The video view's ready, resized, lost and frame events are routed back into this
        // activity through PlaybackCallback and PlaybackAction.
        this.videoView.setOnReady(new PlaybackCallback(this, 3));
        this.videoView.setOnResized(new PlaybackCallback(this, 0));
        this.videoView.setOnLost(new PlaybackAction(this, 7));
        this.videoView.setOnFrame(new PlaybackAction(this, 8));
        contentView.addView(this.videoView,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));

        LinearLayout header = new LinearLayout(this);
        this.headerLayout = header;
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(this.dpToPx(8), this.dpToPx(5), this.dpToPx(8), this.dpToPx(5));
        // 0x66 alpha keeps the header translucent over the video.
        header.setBackgroundColor(0x66000000);
        header.addView(PlayerUtils.createButton(this, "Na żywo", false,
            new PlaybackAction(this, 9)));
        TextView title = new TextView(this);
        title.setTextSize(15.0F);
        title.setTextColor(0xFFFFFFFF);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(this.dpToPx(12), 0, 0, 0);
        title.setText("Nagrania");
        // Zero width with weight 1 gives the title all the remaining room, and the single-line
        // limit ellipsizes longer names.
        this.headerLayout.addView(title,
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        contentView.addView(this.headerLayout,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP
            ));

        LinearLayout controls = new LinearLayout(this);
        this.controlsPanel = controls;
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setPadding(this.dpToPx(12), this.dpToPx(8), this.dpToPx(12),
            this.dpToPx(10));
        controls.setBackgroundColor(0xCC000000);

        LinearLayout navigation = new LinearLayout(this);
        navigation.setGravity(Gravity.CENTER_VERTICAL);
        // Arrows around the date button step between days, and the clock button shows the position
        // in HH:mm:ss.
        navigation.addView(PlayerUtils.createButton(this, "‹", false, new PlaybackAction(this, 10)));
        this.dateButton = PlayerUtils.createButton(this, this.date.format(
            this.dateFormatter), false, new PlaybackAction(this, 11));
        navigation.addView(this.dateButton,
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        navigation.addView(PlayerUtils.createButton(this, "›", false, new PlaybackAction(this, 12)));
        this.clockButton = PlayerUtils.createButton(this, "00:00:00", false,
            new PlaybackAction(this, 13));
        navigation.addView(this.clockButton);
        this.controlsPanel.addView(navigation);

        // The label shows the current filter's label after "Oś: ".
        this.cameraButton = PlayerUtils.createButton(this, "Oś: " + this.recordingFilter.label,
            false, new PlaybackAction(this, 14));
        LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cameraParams.topMargin = this.dpToPx(6);
        this.controlsPanel.addView(this.cameraButton, cameraParams);

        this.timeline = new PlaybackTimelineView(this);
        // Event mode is on only for filters that carry a majorType.
        this.timeline.setEventMode(this.recordingFilter.majorType != null);
        this.timeline.setOnPreview(new PlaybackCallback(this, 4));
        this.timeline.setOnSeek(new PlaybackCallback(this, 5));
        this.controlsPanel.addView(this.timeline,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.dpToPx(70)
            ));

        // The action buttons sit in a row inside a horizontal scroll view, so they stay reachable
        // on narrow screens.
        LinearLayout buttons = new LinearLayout(this);
        HorizontalScrollView buttonsScroll = new HorizontalScrollView(this);
        buttonsScroll.setHorizontalScrollBarEnabled(false);
        PlaybackActivity.addControlButton(this, buttons, "-30 s", new PlaybackAction(this, 15));
        this.pauseButton = PlaybackActivity.addControlButton(this, buttons, "Pauza", new PlaybackAction(this, 16));
        PlaybackActivity.addControlButton(this, buttons, "+30 s", new PlaybackAction(this, 17));
        this.speedButton = PlaybackActivity.addControlButton(this, buttons, "1×", new PlaybackAction(this, 0));
        this.photoButton = PlaybackActivity.addControlButton(this, buttons, "Zrzut", new PlaybackAction(this, 1));
        PlaybackActivity.addControlButton(this, buttons, "Nagrania", new PlaybackAction(this, 2));
        PlaybackActivity.addControlButton(this, buttons, "Oś ◀", new PlaybackAction(this, 3));
        PlaybackActivity.addControlButton(this, buttons, "Oś ▶", new PlaybackAction(this, 4));
        PlaybackActivity.addControlButton(this, buttons, "Odśwież", new PlaybackAction(this, 5));
        buttonsScroll.addView(buttons);
        this.controlsPanel.addView(buttonsScroll);

        TextView status = new TextView(this);
        // OR-ing with 0xFF000000 forces full alpha, so a stored 0x5CE2B2 is drawn as 0xFF5CE2B2;
        // without a stored accent, 0xFF5CE2B2 is used.
        status.setTextColor(this.getSharedPreferences("playback", Context.MODE_PRIVATE)
            .getInt("accent", 0xFF5CE2B2) | 0xFF000000);
        status.setTextSize(12.0F);
        status.setPadding(0, this.dpToPx(6), 0, 0);
        this.statusText = status;
        this.controlsPanel.addView(this.statusText);
        // A 3 dp indeterminate bar, hidden until loadDay shows it.
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        this.progressBar = progress;
        this.controlsPanel.addView(this.progressBar, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            this.dpToPx(3)
        ));

        contentView.addView(this.controlsPanel,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            ));
        this.setContentView(contentView);
        // Gestures are detected on the video view; dispatchTouchEvent feeds it only touches that
        // start outside both panels.
        this.gestureDetector = new GestureHandler(this, this.videoView, new PlaybackZoomListener(this, 1),
            new PlaybackAction(this, 6), null, new PlaybackCallback(this, 1), null, null, null, 2000);
        // A layout change of the video view is reported back through LayoutChangeListener.
        this.videoView.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));
        try {
            String recorderId = this.getIntent().getStringExtra("recorder");
            // A missing extra becomes "", and the lookup result may be null, in which case onStart
            // opens no session.
            this.recorder = RecorderConfigManager.INSTANCE.findRecorderById(this, recorderId != null ? recorderId : "");
            JSONArray cameras = this.recorder != null ? this.recorder.optJSONArray("cameras") : null;
            String cameraName = "Kamera " + this.channel;
            // Every camera entry is scanned, so when several share this channel the last one's
            // name wins; without a match the title uses "Kamera" and the number.
            if (cameras != null) for (int i = 0; i < cameras.length(); ++i) {
                if (cameras.getJSONObject(i).optInt("channel") == this.channel) {
                    cameraName = cameras.getJSONObject(i).optString("name", cameraName);
                }
            }
            // Without a recorder the title starts with "xVMS" instead of the recorder name.
            title.setText((this.recorder == null ? "xVMS" : this.recorder.optString("name")) + " · " + cameraName);
        } catch (Exception error) {
            // Malformed camera JSON is reported in the status line instead of stopping the
            // activity.
            this.setStatus("Nie można odczytać konfiguracji kamery.");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back.
        outState.putString("day", this.date.toString());
        outState.putInt("seconds", this.secondOfDay);
        outState.putString("recordingFilter", this.recordingFilter.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (this.gestureDetector == null) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Panels that are hidden or off screen never count as hit, so a touch there goes to
            // the video.
            Rect rect = new Rect();
            this.touchOutside =
                !PlaybackActivity.isTouchInside(rect, event, this.controlsPanel)
                && !PlaybackActivity.isTouchInside(rect, event, this.headerLayout);
        }
        if (!this.touchOutside) {
            return super.dispatchTouchEvent(event);
        }
        // A copy is shifted by the video view's left and top so the handler gets coordinates
        // relative to the video view, and the copy is recycled even if the handler throws.
        MotionEvent mapped = MotionEvent.obtain(event);
        float x = -(float) this.videoView.getLeft();
        float y = -(float) this.videoView.getTop();
        mapped.offsetLocation(x, y);
        try {
            this.gestureDetector.onTouch(mapped);
        } finally {
            mapped.recycle();
        }
        // Returning true keeps children from also receiving the gesture.
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.started = true;
        // A session is opened only with a configuration and only once; when recorder ends up
        // null, nothing plays.
        if (this.recorder != null && this.session == null) {
            PlaybackController newSession = new PlaybackController(this.recorder, this.channel, true);
            newSession.onLoginError = new SwitchAction(2, this, newSession);
            this.session = newSession;
            this.updateVideoLayout();
            this.loadDay(this.date, false);
        }
        // Removing before posting keeps repeated starts from stacking several tickers.
        this.handler.removeCallbacks(this.clockTicker);
        this.handler.postDelayed(this.clockTicker, 1000L);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 88 matches the request code that takeSnapshot passes to requestPermissions.
        if (requestCode == 88) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this, "Zapis zdjęć wymaga dostępu do pamięci telefonu.", Toast.LENGTH_LONG
                ).show();
            }
            else {
                // loadDay and seekTo set alpha 0.01 while loading, so alpha 1.0 together with
                // surfaceReady means a picture is on screen and the snapshot can run right away.
                if (this.surfaceReady && this.videoView.getAlpha() == 1.0F) {
                    this.takeSnapshot();
                }
                else {
                    this.permissionGranted = true;
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // Ordering matters: loading is cancelled and both generation counters are advanced first,
        // then the session is detached from the field before it is closed, so code running after
        // this point finds no session.
        if (this.popup != null) this.popup.dialog.dismiss();
        this.popup = null;
        this.started = false;
        this.cancelled.set(true);
        ++this.loadGeneration;
        ++this.seekGeneration;
        this.handler.removeCallbacks(this.clockTicker);
        PlaybackController saved = this.session;
        this.session = null;
        if (saved != null) {
            saved.closed.set(true);
            // Counting down the latch releases any thread waiting on it for a login retry, so it
            // does not stay blocked after the session is closed.
            saved.loginRetry.latch.countDown();
        }
        // A non-negative playback handle is detached from the surface through the SDK before
        // teardown.
        int h = saved != null ? saved.playbackHandle : -1;
        if (h >= 0) {
            RecorderConfigManager.INSTANCE.getSdk().NET_DVR_PlayBackSurfaceChanged(h, 0, null);
        }
        // Teardown runs on the executor, after any task already queued there.
        if (saved != null) this.executor.execute(new DelayedAction(6, saved));
        // Marking the state as restoring lets the loadDay from the next onStart resume at
        // secondOfDay.
        this.restoringState = true;
        this.surfaceReady = false;
        this.seekActive = false;
        this.previewSecond = null;
        super.onStop();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posting to the view defers the update until the view has processed the new
        // configuration.
        this.videoView.post(new ConfigurationRunnable(this, 0));
    }

    @Override
    public final void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        // shutdown accepts no new tasks but still runs those already queued, including the
        // teardown queued by onStop.
        this.executor.shutdown();
        super.onDestroy();
    }

    /**
     * Truncates rather than rounds: 3 dp at density 1.5 gives 4.5, stored as 4.
     */
    public final int dpToPx(int value) {
        return (int) (value * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Restarts the day's search: the previous load is cancelled, both counters advance, and the
     * view state is reset before a LoadTask is queued with the new load id and start second.
     * Without a session it does nothing.
     */
    public final void loadDay(LocalDate day, boolean preservePosition) {
        PlaybackController saved = this.session;
        if (saved == null) return;
        this.cancelled.set(true);
        this.cancelled = new AtomicBoolean(false);
        ++this.loadGeneration;
        int requestId = this.loadGeneration;
        ++this.seekGeneration;
        // The position is kept only when restoring or preserving and the day is unchanged; this
        // reads date before the assignment below, so switching days always starts at 0.
        int targetSecond = (this.restoringState || preservePosition) && WidgetHelper.objectsEqual(day, this.date) ? this.secondOfDay : 0;
        EventSearchParams filter = this.recordingFilter;
        this.restoringState = false;
        this.date = day;
        this.dateButton.setText(day.format(this.dateFormatter));
        this.surfaceReady = false;
        this.seekActive = false;
        this.pendingSeek = null;
        this.paused = false;
        this.recordings = EmptyList.INSTANCE;
        this.timeline.setSpans(this.recordings);
        this.pauseButton.setText("Pauza");
        this.playbackSpeed = 1;
        this.speedButton.setText("1×");
        this.progressBar.setVisibility(View.VISIBLE);
        this.setStatus("Wyszukiwanie nagrań…");
        this.previewSecond = null;
        // Nearly transparent rather than fully hidden until a picture arrives;
        // onRequestPermissionsResult uses alpha 1.0 as the sign of a visible picture.
        this.videoView.setAlpha(0.01F);
        this.executor.execute(new LoadTask(this.cancelled, saved, day, filter, this, requestId, targetSecond));
    }

    /**
     * Snaps the target to recorded time, updates the cursor, clock and controls, and queues a
     * PictureLoadTask with a new seek id, the end of the last span and the surface.
     */
    public final void seekTo(int targetSecond, boolean syncTimeline) {
        int adjustedSecond;
        PlaybackController current = this.session;
        if (current == null) return;
        List spans = this.recordings;
        LocalDateTime future = null;
        // Keep the requested time inside a recording, else move to the next one or the end of the last
        if (!spans.isEmpty()) {
            // Clamped to 0..86399 so the time stays within the selected day.
            future = this.date.atStartOfDay().plusSeconds(FileIo.clamp(targetSecond, 0, 86399));
            boolean inside = false;
            for (Object item : spans) {
                TimeRange range = (TimeRange) item;
                // Start is inclusive and end exclusive. With spans 10:00-10:30 and 12:00-12:15, a
                // target of 11:00 moves to 12:00, and 13:00 moves to 12:14:59, one second before
                // the last end.
                if (future.compareTo(range.start) >= 0 && future.compareTo(range.end) < 0) {
                    inside = true;
                    break;
                }
            }
            if (!inside) {
                TimeRange next = null;
                for (Object item : spans) {
                    TimeRange range = (TimeRange) item;
                    if (range.start.compareTo(future) >= 0) {
                        next = range;
                        break;
                    }
                }
                future = next != null
                    ? next.start
                    : ((TimeRange) ListUtils.last(spans)).end.minusSeconds(1L);
            }
        }
        // With no recordings there is nothing to play, so the status is cleared and no task runs.
        if (future == null) {
            this.setStatus("");
            return;
        }
        SurfaceHolder surface = this.videoView.getHolder();
        if (surface == null) {
            // The raw second is kept for later, and the counters stay untouched.
            this.pendingSeek = targetSecond;
            return;
        }
        ++this.seekGeneration;
        int seekId = this.seekGeneration;
        this.surfaceReady = false;
        this.seekActive = true;
        // The stored position is the snapped time, not the request.
        this.secondOfDay = adjustedSecond = future.toLocalTime().toSecondOfDay();
        if (syncTimeline) {
            this.timeline.setCursor(adjustedSecond);
            // Center the visible window on the cursor
            float cursor = this.timeline.cursor;
            float span = this.timeline.visibleRange;
            // Clamped so the window stays within the day: with a 3600 s window, a cursor at 1800
            // gives start 0, and one at 86000 gives 84200, clamped to 82800.
            this.timeline.windowStart = FileIo.clamp(cursor - span / 2.0F, 0.0F, 86400.0F - span);
            this.timeline.invalidate();
        } else {
            this.timeline.setCursor(adjustedSecond);
        }
        this.updateClock(this.secondOfDay);
        this.paused = false;
        this.pauseButton.setText("Pauza");
        this.playbackSpeed = 1;
        this.speedButton.setText("1×");
        this.setStatus("");
        this.previewSecond = null;
        this.videoView.setAlpha(0.01F);
        // The end of the last span goes to the task along with the snapped start.
        LocalDateTime lastEnd = ((TimeRange) ListUtils.last(this.recordings)).end;
        this.executor.execute(new PictureLoadTask(seekId, this, current, future, lastEnd, surface));
    }

    /**
     * In landscape there is no extra scale. In portrait the scale is the view height over the
     * height of a full-width 16:9 frame, at least 1 and at most baseZoom: 1080x1920 gives
     * 1920/607.5 ≈ 3.16, so zoom 2 gives 2 and zoom 4 gives 3.16. With zero width it also returns
     * 1.
     */
    public final float computeScale(float baseZoom) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 1.0F;
        }
        if (this.videoView.getWidth() > 0) {
            return Math.min(
                baseZoom,
                Math.max(1.0F, (float) this.videoView.getHeight() /
                    ((float) this.videoView.getWidth() * 9.0F / 16.0F))
            );
        }
        return 1.0F;
    }

    /**
     * Sizes the view to the largest 16:9 box that fits and scales its height by computeScale; for
     * 1080x1920, fit is min(67.5, 213.3) = 67.5, giving 1080 by 607.5 times the scale. It then
     * stores the crop in the session and tries to start a render.
     */
    public final void updateVideoLayout() {
        float fit = Math.min((float) this.videoView.getWidth() / 16.0F,
            (float) this.videoView.getHeight() / 9.0F);
        float scale = this.computeScale(this.zoom);
        this.videoView.applyScale(fit * 16.0F, fit * 9.0F * scale);
        PlaybackController current = this.session;
        if (current != null) {
            CropParams params = new CropParams(this.zoom, this.pivotX, this.pivotY, scale);
            // The session is marked cropDirty only when the crop actually changes, so repeated
            // layouts with equal values add no work.
            if (!params.equals(current.crop)) {
                current.crop = params;
                current.cropDirty = true;
            }
        }
        this.startRenderIfReady();
    }

    public final void startRenderIfReady() {
        // A render starts only while started, with a ready surface, with none already pending, and
        // with a session whose crop changed.
        if (!this.started || !this.surfaceReady || this.redrawPending) return;
        PlaybackController current = this.session;
        if (current == null || !current.cropDirty) return;
        this.redrawPending = true;
        this.executor.execute(new RenderTask(current, this));
    }

    public final void updateClock(int second) {
        this.clockButton
            .setText(LocalTime.ofSecondOfDay(FileIo.clamp(second, 0, 86399)).format(this.timeFormatter));
    }

    public final void setStatus(String text) {
        this.statusText.setText(text);
        // An empty text hides the line entirely, so no blank row takes space.
        this.statusText.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void takeSnapshot() {
        // The button is disabled while a snapshot is running, which blocks repeated taps.
        if (!this.photoButton.isEnabled()) return;
        // On Android 9 and lower, saving needs WRITE_EXTERNAL_STORAGE; the grant comes back
        // through onRequestPermissionsResult with code 88.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
            && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        ) {
            this.requestPermissions(
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 88
            );
        }
        else {
            PlaybackController current = this.session;
            if (current == null) return;
            // The current seek id goes to the task along with the session.
            int snapshotId = this.seekGeneration;
            this.photoButton.setEnabled(false);
            this.executor.execute(new PlaybackRunnable(this, current, snapshotId));
        }
    }

    /**
     * Builds a button through PlayerUtils, adds it with 2 dp side margins and returns it, so
     * callers can keep a handle to buttons whose label or state changes.
     */
    public static final Button addControlButton(PlaybackActivity activity, LinearLayout container, String label, Callback action) {
        Button button = PlayerUtils.createButton(activity, label, false, action);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(activity.dpToPx(2), 0, activity.dpToPx(2), 0);
        container.addView(button, params);
        return button;
    }

    /**
     * Maps a failure to the text for the status line. Only the exception class name is logged. An
     * IllegalStateWithCode with code 33 yields "", which setStatus hides. Other coded errors show
     * their message or the fallback, and all other exceptions show the fallback.
     */
    public static String errorMessage(Exception error, String fallback) {
        Log.w("xVMSPlayback", "Operation failed: " + error.getClass().getSimpleName());
        if (error instanceof IllegalStateWithCode) {
            if (((IllegalStateWithCode) error).errorCode == 33) {
                return "";
            }
            return error.getMessage() != null ? error.getMessage() : fallback;
        }
        return fallback;
    }

    /**
     * Compares the event's raw screen coordinates with the target's visible rectangle on screen;
     * tempRect is overwritten on each call, so one instance can be reused across calls.
     */
    public static final boolean isTouchInside(Rect tempRect, MotionEvent event, LinearLayout target) {
        return target.isShown()
            && target.getGlobalVisibleRect(tempRect)
            && tempRect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
