/*
 * Shows a recorder's cameras in a paged grid of four tiles per page, with a header that holds a
 * back button and a title giving the visible range. onCreate builds the window and views, reads
 * the recorder's camera list into channels and picks the starting page. onStart opens a new
 * DownloadState session for the pager, and onStop and onDestroy close it again. When launched with
 * an entry token whose PlayerActivity is still alive, it runs in player mode: the window is
 * transparent, the pager starts invisible, touches are not intercepted and the header stays
 * hidden. The flags stopped, pendingExit, exitHandled and currentToken tie focus handling to this
 * lifecycle.
 */
package pl.welsano.xvms_mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.ActivityRegistry;
import unnamed.CameraGridLayout;
import unnamed.ByteEncoder;
import unnamed.Callback;
import unnamed.EmptyList;
import unnamed.FocusRetryRunnable;
import unnamed.GestureHandler;
import unnamed.DownloadState;
import unnamed.FontLoaderSupplier;
import unnamed.LayoutChangeListener;
import unnamed.Pair;
import unnamed.PlayerUtils;
import unnamed.QuadActivityAction;
import unnamed.QuadCallback;
import unnamed.QuadStepRunnable;
import unnamed.RecorderConfigManager;
import unnamed.WidgetHelper;
import unnamed.WindowUtils;

public class QuadActivity extends Activity {
    /**
     * All delayed work of this activity goes through this main-thread handler, so onDestroy can
     * drop it in one removeCallbacksAndMessages(null) call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * showHeader posts this 2000 ms after showing the header, and removes it first so that
     * repeated calls restart the delay instead of stacking posts.
     */
    public final QuadStepRunnable hideHeader = new QuadStepRunnable(this, 0);

    public JSONObject recorder;
    /**
     * Starts as an empty list so that updateTitle and the page arithmetic work before, or without,
     * any cameras being read.
     */
    public List<Pair<Integer, String>> channels = EmptyList.INSTANCE;
    public CameraGridLayout pager;
    public FrameLayout root;
    public LinearLayout header;
    public TextView title;
    public Button back;
    public GestureHandler gestures;
    /**
     * Channel under the last ACTION_DOWN, or null when the touch missed a filled tile or the pager
     * was animating, focusing or not laid out.
     */
    public Integer hoveredChannel;
    /**
     * Decided anew on each ACTION_DOWN; the later events of that gesture reuse the value.
     */
    public boolean outsideBack;

    /**
     * Zero-based page, always wrapped into range with a modulo before use, and saved as "page".
     */
    public int pageIndex;
    public boolean fromPlayer;
    public boolean animationPending;
    /**
     * Key in ActivityRegistry.pendingActivities, removed in onDestroy; non-null only when the
     * issuing player was alive at creation.
     */
    public String entryToken;
    /**
     * Key in ActivityRegistry.activities; closeFocus and onDestroy remove it and closeFocus nulls
     * it.
     */
    public String currentToken;
    public boolean main;
    /**
     * True until onStart and again from onStop; it gates focus polling, animated unfocus and the
     * focus transition.
     */
    public boolean stopped = true;
    /**
     * onStop calls closeFocus(false) only when pendingExit is set and exitHandled is not;
     * closeFocus clears both.
     */
    public boolean pendingExit;
    public boolean exitHandled;

    /**
     * Runs the action at once if the token is no longer current or the activity is stopped;
     * otherwise it reschedules through FocusRetryRunnable while the pager's focus is not ready and
     * the deadline has not passed, so the action also runs once the deadline is reached.
     */
    public static final void runWhenFocusReady(QuadActivity activity, String token, long deadline,
            Callback action) {
        if (Objects.equals(activity.currentToken, token) && !activity.stopped) {
            if (!activity.pager.getFocusReady() && SystemClock.uptimeMillis() < deadline) {
                // poll about once per frame until the focused tile is ready or the deadline passes
                activity.handler.postDelayed(new FocusRetryRunnable(activity, token, deadline, action, 2), 16L);
                return;
            }
        }
        action.invoke();
    }

    public final int dpToPx(int dp) {
        // The result is truncated, not rounded: 6 dp at density 2.625 gives 15.75, which becomes
        // 15 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void setPagerHidden(boolean hidden) {
        // Hidden means alpha 0.01 rather than 0, so the pager is still drawn, only nearly
        // invisible.
        pager.setAlpha(hidden ? 0.01f : 1f);
    }

    /**
     * The result intent is replaced on every call, so the last selected channel is what the caller
     * receives.
     */
    public final void selectChannel(int channel, boolean openMain) {
        main = openMain;
        setResult(RESULT_OK, new Intent().putExtra("channel", channel));
        Integer focused = pager.getFocusedChannel();
        // The null check comes first so that the Integer is not unboxed when nothing is focused;
        // the pager is asked to focus only when another channel, or none, is focused.
        if (focused == null || focused != channel) {
            pager.focusChannel(channel, false, new FontLoaderSupplier(5));
        }
    }

    /**
     * The token and exit flags are reset before unfocus starts, and the unfocus is animated only
     * when requested and the activity is not stopped.
     */
    public final void closeFocus(boolean animated) {
        setPagerHidden(false);
        if (currentToken != null) {
            ActivityRegistry.activities.remove(currentToken);
        }
        currentToken = null;
        pendingExit = false;
        exitHandled = false;
        pager.unfocus(animated && !stopped, new QuadActivityAction(this, 1));
    }

    public final void startFocusTransition() {
        // Runs only in player mode, once the activity is started and the focus picture is ready;
        // animationPending blocks a second post until onStop resets it.
        if (!fromPlayer || animationPending || stopped || !pager.getFocusPictureReady()) return;
        animationPending = true;
        pager.postOnAnimation(new QuadStepRunnable(this, 2));
    }

    @Override public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a gesture handler, or in player mode, touches take the normal view path.
        if (gestures == null || fromPlayer) {
            return super.dispatchTouchEvent(ev);
        }
        // While the pager is focusing, every touch is consumed and dropped.
        if (pager.getFocusing()) return true;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            outsideBack = true;
            // Raw screen coordinates are compared because getGlobalVisibleRect returns the
            // button's bounds in screen space.
            if (back.isShown() && back.getGlobalVisibleRect(r)
                    && r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                outsideBack = false;
            }
            float x = ev.getX() - pager.getLeft();
            float y = ev.getY() - pager.getTop();
            DownloadState grid = pager.session;
            Integer channel = null;
            // only an idle, laid-out pager maps the touch to one of its four tiles
            if (grid != null && !pager.getFocusing() && pager.slideAnimator == null
                    && pager.slideOffset == 0 && pager.swipeDirection == 0
                    && pager.getWidth() > 0 && pager.getHeight() > 0
                    && !(x < 0f) && !(x >= pager.getWidth()) && !(y < 0f) && !(y >= pager.getHeight())) {
                // Quadrant index: in a 1000×800 pager a touch at (700, 500) lies in the lower half
                // (+2) and the right half (+1), giving tile 3.
                int tile = (y >= pager.getHeight() / 2f ? 2 : 0) + (x >= pager.getWidth() / 2f ? 1 : 0);
                List<?> cameras = grid.entries;
                // Tiles count across pages: tile 3 on page 2 gives entry 2*4+3 = 11.
                int index = pager.currentPage * 4 + tile;
                // On a last, partly filled page the index can exceed the entries, and that tile
                // gives a null channel.
                Pair<?, ?> camera = (Pair<?, ?>) (index >= 0 && index < cameras.size()
                        ? cameras.get(index) : null);
                if (camera != null) {
                    channel = (Integer) camera.first;
                }
            }
            hoveredChannel = channel;
        }
        // Every event of a gesture that began away from the back button goes to the gesture
        // handler and is consumed here.
        if (outsideBack) {
            gestures.onTouch(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void showHeader() {
        // The title is refreshed even when the header then stays hidden.
        updateTitle();
        handler.removeCallbacks(hideHeader);
        // In player mode or while focusing, the header and tile labels are hidden and no hide
        // timer is scheduled.
        if (fromPlayer || pager.getFocusing()) {
            header.setVisibility(View.GONE);
            pager.setLabelsVisible(false);
            return;
        }
        header.setVisibility(View.VISIBLE);
        pager.setLabelsVisible(true);
        handler.postDelayed(hideHeader, 2000L);
    }

    public final void updateTitle() {
        // optString gives an empty string for a missing name, so the default below applies only
        // when no recorder was loaded.
        String name = recorder != null ? recorder.optString("name") : null;
        if (name == null) name = "xVMS";
        // Range of channels on the page: with 10 channels, page 2 shows "9-10 / 10"; with no
        // channels it shows "0-0 / 0".
        int from = channels.isEmpty() ? 0 : pageIndex * 4 + 1;
        int to = Math.min(pageIndex * 4 + 4, channels.size());
        title.setText(name + " \u00b7 " + from + "-" + to + " / " + channels.size());
    }

    @Override public final void onBackPressed() {
        // Outside player mode, back first leaves the focused tile and only a second press leaves
        // the activity.
        if (!fromPlayer && pager.getFocusing()) {
            closeFocus(true);
            return;
        }
        super.onBackPressed();
    }

    @Override public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any focus is dropped when the configuration changes.
        pager.releaseFocus();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry token is honoured only on a fresh launch; after recreation the activity never
        // runs in player mode.
        String requestedToken = savedInstanceState != null ? null
                : getIntent().getStringExtra("quadEntryToken");
        if (requestedToken != null) {
            // the token is only usable while the player that issued it is still alive
            Reference<?> reference = (WeakReference<?>) ActivityRegistry.pendingActivities.get(requestedToken);
            // A missing or already cleared weak reference means the player is gone, so the token
            // is dropped.
            if ((reference != null ? (PlayerActivity) reference.get() : null) == null) {
                requestedToken = null;
            }
        }
        entryToken = requestedToken;
        fromPlayer = entryToken != null;
        // Saved state wins, then the intent extra, then the "main" flag in the "playback"
        // preferences.
        main = savedInstanceState != null ? savedInstanceState.getBoolean("main")
                : getIntent().getBooleanExtra("main",
                getSharedPreferences("playback", MODE_PRIVATE)
                        .getBoolean("main", false));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(new ColorDrawable(0xff000000));
        window.getDecorView().setBackgroundColor(0xff000000);
        window.setStatusBarColor(0xff000000);
        window.setNavigationBarColor(0xff000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowUtils.configureStatusBar(window);
            WindowUtils.configureNavigationBar(window);
        }
        // Player mode replaces the black window background set above with a fully transparent one.
        if (fromPlayer) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            getWindow().getDecorView().setBackgroundColor(0x00000000);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        root = new FrameLayout(this);
        root.setBackgroundColor(fromPlayer ? 0x00000000 : 0xff000000);
        pager = new CameraGridLayout(this);
        // In player mode the pager starts at alpha 0; onStop sets it back to 0.
        pager.setAlpha(fromPlayer ? 0f : 1f);
        pager.setOnSelected(new QuadCallback(this, 1));
        pager.setOnError(new QuadCallback(this, 2));
        pager.setOnRecovered(new QuadActivityAction(this, 2));
        root.addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dpToPx(6), dpToPx(3), dpToPx(6), dpToPx(3));
        header.setBackgroundColor(0x44000000);
        back = PlayerUtils.createButton(this, "Wróć", false, new QuadActivityAction(this, 3));
        header.addView(back);
        title = new TextView(this);
        title.setTextSize(12);
        title.setTextColor(0xffffffff);
        title.setPadding(dpToPx(10), 0, 0, 0);
        header.addView(title);
        root.addView(header, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
        setContentView(root);
        try {
            String recorderId = getIntent().getStringExtra("recorder");
            // A missing recorder extra is looked up as an empty id.
            recorder = RecorderConfigManager.INSTANCE.findRecorderById(this,
                    recorderId == null ? "" : recorderId);
            JSONArray cameras = recorder != null ? recorder.optJSONArray("cameras") : null;
            if (cameras != null) {
                List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject camera = cameras.getJSONObject(i);
                    list.add(new Pair<Integer, String>(camera.optInt("channel"),
                            camera.optString("name")));
                }
                // Channels of 0 or below are dropped, then only the first entry for each channel
                // number is kept: channels 3, 0, 3, 5 become 3, 5.
                List<Pair<Integer, String>> visible = new ArrayList<Pair<Integer, String>>();
                for (Pair<Integer, String> item : list) {
                    if (item.first > 0) visible.add(item);
                }
                Set<Integer> seen = new HashSet<Integer>();
                List<Pair<Integer, String>> deduped = new ArrayList<Pair<Integer, String>>();
                for (Pair<Integer, String> item : visible) {
                    if (seen.add(item.first)) deduped.add(item);
                }
                // channels is assigned only after every camera has been parsed, so a parse error
                // leaves it empty.
                channels = deduped;
            }
            int page;
            if (savedInstanceState == null) {
                // open on the page that holds the requested channel
                int index = -1;
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).first == getIntent().getIntExtra("channel", 1)) {
                        index = i;
                        break;
                    }
                }
                page = (index < 0 ? 0 : index) / 4;
            } else {
                page = savedInstanceState.getInt("page");
            }
            // Ceiling of channels/4; the double modulo also maps negative pages, so with 3 pages a
            // saved 5 becomes 2 and -1 becomes 2.
            int pageCount = (channels.size() + 3) / 4;
            pageIndex = pageCount == 0 ? 0 : (page % pageCount + pageCount) % pageCount;
            showHeader();
        } catch (Exception e) {
            // On any failure while reading cameras the title shows an error, and the gesture setup
            // below still runs.
            title.setText("Nie można odczytać kamer");
        }
        gestures = new GestureHandler(this, pager, new ByteEncoder(0), new QuadActivityAction(this, 4),
                new QuadCallback(this, 3), null, new FontLoaderSupplier(4), new QuadCallback(this, 0),
                new ActivityCallback(this, 2), 32);
        root.addOnLayoutChangeListener(new LayoutChangeListener(this, 2));
    }

    /**
     * Registry entries are removed, animations and posted work are cancelled and the session is
     * closed before the pager's executor is shut down, after which it accepts no new tasks.
     */
    @Override public final void onDestroy() {
        if (entryToken != null) {
            ActivityRegistry.pendingActivities.remove(entryToken);
        }
        if (currentToken != null) {
            ActivityRegistry.activities.remove(currentToken);
        }
        pager.animate().cancel();
        handler.removeCallbacksAndMessages(null);
        pager.closeSession();
        pager.handler.removeCallbacksAndMessages(null);
        pager.executor.shutdown();
        super.onDestroy();
    }

    @Override public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("page", pageIndex);
        outState.putBoolean("main", main);
        super.onSaveInstanceState(outState);
    }

    @Override public final void onStart() {
        super.onStart();
        stopped = false;
        if (recorder != null) {
            List<Pair<Integer, String>> cameras = channels;
            int page = pageIndex;
            boolean preload = WidgetHelper.isPreloadEnabled(this);
            // Any previous session is closed before a new one is built, so each start owns exactly
            // one session, which onStop closes.
            pager.closeSession();
            pager.preloadAdjacent = preload;
            pager.transitionStyle = WidgetHelper.getTransition(pager.getContext());
            int pageCount = (cameras.size() + 3) / 4;
            // The same wrap as in onCreate, applied to the pager's own page.
            pager.currentPage = pageCount == 0 ? 0 : (page % pageCount + pageCount) % pageCount;
            boolean vca = pager.getContext().getSharedPreferences("playback", MODE_PRIVATE)
                    .getBoolean("vca", false);
            // The session is stored on the pager before rebuildPages runs, and dispatchTouchEvent
            // later reads the tiles from it.
            pager.rebuildPages(pager.session = new DownloadState(recorder, cameras, vca));
        }
        if (!fromPlayer) return;
        // In player mode the follow-up step is posted so it runs after the pager has handled the
        // session set up above.
        pager.post(new QuadStepRunnable(this, 1));
    }

    @Override public final void onStop() {
        stopped = true;
        // Player mode hides the pager and clears animationPending, so the next start can run the
        // focus transition again.
        if (fromPlayer) {
            pager.animate().cancel();
            pager.setAlpha(0f);
            animationPending = false;
        }
        // stopped is already true here, so this closeFocus never animates.
        if (pendingExit && !exitHandled) closeFocus(false);
        pager.closeSession();
        super.onStop();
    }
}
