// Live view (issue 7): the player opened by the `play` call, camera switching, snapshot, retry, the floating
// window, picture-in-picture and the 2x2 grid, against the stand-in recorder. Robolectric gives TextureViews and
// SurfaceViews no surface, so pump() plays Android's part: it hands each texture view a SurfaceTexture and reports
// new frames, while the main looper's clock runs (the stand-in counts frames by that clock).
package pl.welsano.xvms_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import launch.Caller;
import launch.StandIns;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import unnamed.HikvisionCameraStream;
import unnamed.HikvisionPlayer;
import unnamed.IllegalStateWithCode;
import unnamed.PlayerUtils;
import unnamed.ScaledTextureView;
import unnamed.TextureSurfaceHolder;

/**
 * Runs in landscape unless a test overrides the qualifier, because the grid and the hiding header
 * tested here depend on orientation. Each test starts from a fresh MainActivity with RECORDERS
 * saved, and the player is reached only through the "play" command, as the app itself opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LiveViewTest {
    /**
     * Three recorders are saved in setUp. nvr1 has six cameras, channels 33 to 38, which gives the
     * grid two pages. "zle" has no camera list and a password the simulation rejects, which yields
     * code 1. nvr9 points at a host that does not answer (code 7) until a test appends a recorder
     * for it.
     */
    static final String RECORDERS = "[{\"id\":\"nvr1\",\"name\":\"Biuro główne\",\"host\":\"127.0.0.1\",\"port\":8000,\"user\":\"admin\","
            + "\"password\":\"Test1234\",\"cameras\":[{\"channel\":33,\"name\":\"Brama\"},{\"channel\":34,\"name\":\"Parking\"},"
            + "{\"channel\":35,\"name\":\"Magazyn Łódź\"},{\"channel\":36,\"name\":\"Biuro\"},{\"channel\":37,\"name\":\"Rampa\"},"
            + "{\"channel\":38,\"name\":\"Dach\"}]},"
            + "{\"id\":\"zle\",\"name\":\"Złe hasło\",\"host\":\"127.0.0.1\",\"port\":8000,\"user\":\"admin\",\"password\":\"x\"},"
            + "{\"id\":\"nvr9\",\"name\":\"Filia\",\"host\":\"127.0.0.9\",\"port\":8000,\"user\":\"admin\",\"password\":\"Filia#9\","
            + "\"cameras\":[{\"channel\":1,\"name\":\"Wjazd\"}]}]";

    /**
     * The property's value before the test, put back in tearDown so later tests read the
     * unmodified simulation file.
     */
    String simProperty;
    /**
     * A per-test copy of the simulation file that simAppend writes to, so appended keys never
     * reach the shared file.
     */
    File sim;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The stand-in's nvr1 gets two more IP cameras (slots 37, 38), so the grid has a second page.
        simProperty = System.getProperty("hcnetsdk.sim");
        // The copy is made and extended before the property is switched, so the simulation never
        // reads a half-written file.
        sim = File.createTempFile("live-sim", ".properties");
        Files.write(sim.toPath(), Files.readAllBytes(new File(simProperty).toPath()));
        simAppend("nvr1.channel.37=Rampa|main,sub\nnvr1.channel.38=Dach|main,sub\n");
        System.setProperty("hcnetsdk.sim", sim.getPath());
        // Built before the "save" call; play() later takes the PlayerActivity intent from this
        // activity's started intents.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stores RECORDERS through the same command channel the app uses, so the player looks
        // recorders up as it does in production.
        assertEquals("success", Caller.call("save", RECORDERS).kind);
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("hcnetsdk.sim", simProperty);
        sim.delete();
        StandIns.stop();
    }

    /**
     * Appends raw UTF-8 to the copy. The retry test shows that keys added this way take effect on
     * the next connection attempt, with no restart of the simulation.
     */
    void simAppend(String text) throws Exception {
        Files.write(sim.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    /**
     * Each call takes the next intent MainActivity started, so calls must alternate with "play"
     * commands one to one. The controller is returned so tests can drive pause, stop and resume
     * themselves; setup() has already resumed the activity.
     */
    ActivityController<PlayerActivity> play(String recorder, int channel, boolean mainStream) {
        assertEquals("success", Caller.call("play", Map.of("id", recorder, "channel", channel, "main", mainStream)).kind);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Runs the main looper and the surfaces until the condition holds (Android's part for texture views). */
    static void pump(View root, BooleanSupplier until) {
        // The deadline uses wall-clock time because the looper clock is simulated and moves only
        // as the loop advances it.
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            if (root != null) {
                // The views are looked up again on every round, so texture views added by a camera
                // switch or a grid page get a surface too.
                for (ScaledTextureView view : all(root, ScaledTextureView.class, new ArrayList<>())) {
                    TextureSurfaceHolder holder = (TextureSurfaceHolder) view.getHolder();
                    // The first round makes each view's texture available, and later rounds report
                    // a frame on the holder's own texture. A view therefore needs two rounds
                    // before it has shown a frame.
                    if (holder == null) view.onSurfaceTextureAvailable(new SurfaceTexture(0), 470, 264);
                    else view.onSurfaceTextureUpdated(holder.texture);
                }
            }
            // Each round moves the looper clock 40 ms, so the simulation counts one frame per
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            try {
                // Gives real time to connection and decoding work that does not run on the main
                // looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The window's decor view is used as the root, so views inside dialogs or other windows are
     * not reached.
     */
    static void pump(Activity a, BooleanSupplier until) {
        pump(a.getWindow().getDecorView(), until);
    }

    /**
     * Depth-first and pre-order, with the root itself included. The list is returned so a call can
     * be used inline, as in all(root, Button.class, new ArrayList<>()).
     */
    static <T> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        // The instanceof test sits in the loop condition, so a plain View runs zero iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static void showing(PlayerActivity p) {
        // The condition holds only once the status text is empty, a session exists and no
        // page-change animation is running. Waiting this way means the current camera's frames
        // have cleared the status and the slide has finished.
        pump(p, () -> p.stateText.getText().length() == 0 && p.currentSession() != null && p.pager.animator == null);
    }

    /** Checks the tag of the picture the stand-in decoder of the stream shows (channel, stream type). */
    static void plays(HikvisionCameraStream s, String... parts) {
        // Asks the decoder of the stream's play handle for a JPEG of the picture it currently
        // shows.
        byte[] jpeg = HikvisionPlayer.captureFrame(HikvisionPlayer.sdk().NET_DVR_GetRealPlayerIndex(s.playHandle));
        // ISO-8859-1 maps each byte to one char, and (?s) lets .* cross the line breaks in the
        // binary. The tag is then the printable-ASCII run starting at "hcsim". Without a tag, the
        // whole string is kept, and it appears in the failure message.
        String tag = new String(jpeg, StandardCharsets.ISO_8859_1).replaceAll("(?s).*(hcsim[ -~]*).*", "$1");
        // Parts carry a trailing space where a prefix could match: "ch=3 " does not match a tag
        // containing "ch=33 ".
        for (String part : parts) assertTrue(tag, tag.contains(part));
    }

    /** Android's part for the floating window's SurfaceView: its surface is created. */
    static void surfaceCreated(FloatingCameraService s) {
        // A real Surface on a new texture stands where Robolectric's SurfaceView would have none,
        // wrapped in the holder type the player code reads.
        SurfaceTexture texture = new SurfaceTexture(0);
        SurfaceHolder holder = new TextureSurfaceHolder(new Surface(texture), texture, new ScaledTextureView(s));
        // Child 1 of the floating window's root is taken to be its video SurfaceView.
        SurfaceView video = (SurfaceView) s.rootLayout.getChildAt(1);
        // The callbacks the service registered on the shadow's fake holder are called with the
        // prepared holder, so the service receives a usable Surface.
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    /** The bytes of the next picture inserted into MediaStore. */
    static ByteArrayOutputStream gallery(Activity a) {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Makes the next insert get a fixed row. The tests rely on the picture then being written
        // to the URI ending in /1, which is registered on the next line.
        shadowOf(a.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(a.getContentResolver()).registerOutputStream(android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        return saved;
    }

    static Button button(Activity a, String label) {
        // contentEquals compares the label with the CharSequence text. The first match wins, and
        // null is returned when no button has that text.
        for (Button b : all(a.getWindow().getDecorView(), Button.class, new ArrayList<>())) if (label.contentEquals(b.getText())) return b;
        return null;
    }

    /**
     * xy holds x,y pairs, one per pointer, so touch(d, ACTION_MOVE, 10, 20, 30, 40) makes a
     * two-pointer event at (10,20) and (30,40). Pointer ids are their indices.
     */
    static MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new MotionEvent.PointerProperties()).id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            (coords[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime is passed in so every event of one gesture shares it, and eventTime is the
        // current uptime. The trailing arguments are zero meta and button state, precision 1 and
        // 1, device 0, no edge flags, touchscreen source and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A one-finger horizontal swipe across the middle of the activity; dx < 0 drags left. */
    static void swipe(Activity a, float dx) {
        long down = SystemClock.uptimeMillis();
        // The gesture is centred on x 235: with dx 200 it runs from 135 to 335 in four moves of
        // 50.
        float x = 235 - dx / 2, y = 150;
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
        for (int i = 1; i <= 4; i++) {
            // 10 ms of looper time between moves gives the gesture a measurable speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x + dx * i / 4, y));
        }
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x + dx, y));
    }

    static void drag(View v, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        // Coordinates are in the view's own frame because the events go straight to the view, and
        // no time passes between them.
        v.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 100));
        v.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy));
        v.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 100 + dx, 100 + dy));
    }

    static void tap(Activity a, float x, float y) {
        long down = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
        // A 30 ms press, kept short so it reads as a tap and not a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, y));
    }

    /** Two fingers moving together (pinch in). */
    static void pinchIn(Activity a) {
        // Fingers put down 390 apart move inward to 370, 340 and so on down to 190, then lift at
        // 180.
        pinch(a, 390, 370, 190, 180);
    }

    /** Two fingers on a horizontal line: put down with one gap, moved in steps of 30 from first to last, lifted at another. */
    static void pinch(Activity a, int downGap, int first, int last, int upGap) {
        long down = SystemClock.uptimeMillis();
        float y = 150;
        // The step's sign follows the direction, and the loop bound is inclusive. pinch(180, 190,
        // 370, 390) therefore moves through gaps 190, 220 up to 370, which is seven moves.
        int step = last > first ? 30 : -30;
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 235 - downGap / 2f, y));
        // The second finger's index is shifted into the action, and the event lists both pointers.
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 235 - downGap / 2f, y, 235 + downGap / 2f, y));
        for (int gap = first; step > 0 ? gap <= last : gap >= last; gap += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 235 - gap / 2f, y, 235 + gap / 2f, y));
        }
        // Lifting index 1 first and then the first finger ends the gesture the way two fingers
        // leave the screen one after the other.
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 235 - upGap / 2f, y, 235 + upGap / 2f, y));
        a.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 235 - upGap / 2f, y));
    }

    @Test
    public void playOpensTheRequestedChannelAndStreamAndClearsTheStatusOnFrames() {
        // Channel 35 on the main stream. The title joins recorder and camera names, and the status
        // shows "Łączenie…" until frames arrive.
        PlayerActivity p = play("nvr1", 35, true).get();
        assertEquals("Biuro główne · Magazyn Łódź", p.title.getText().toString());
        assertEquals("Łączenie…", p.stateText.getText().toString());
        showing(p);
        assertEquals(35, p.currentSession().channel);
        plays(p.currentSession(), "ch=35 ", "stream=main");
    }

    @Test
    public void aRecorderThatIsNotStoredShowsItsMessageAndConnectsNothing() {
        // This recorder id is not in RECORDERS. A second of looper time lets any deferred lookup
        // run before the checks.
        PlayerActivity p = play("usuniety", 33, false).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Rejestrator został usunięty. Wybierz kamerę ponownie w xVMS.", p.stateText.getText().toString());
        // No playlist and no slots means nothing was connected.
        assertNull(p.pager.playlist);
        assertTrue(p.pager.slots.isEmpty());
    }

    @Test
    public void arrowsAndSwipesSwitchCamerasWrappingAtTheEndsWithPreload() {
        // Starts on 38, the last camera, so the next arrow must wrap to 33.
        PlayerActivity p = play("nvr1", 38, false).get();
        showing(p);
        // With preload on, the wrap-around neighbour 33 gets its own slot. The test waits until
        // that slot is stopped before switching.
        pump(p, () -> p.pager.slots.get(33) != null && p.pager.slots.get(33).stopped);
        p.nextCamera.performClick();
        pump(p, () -> p.channel == 33 && p.pager.animator == null);
        assertEquals("Biuro główne · Brama", p.title.getText().toString());
        showing(p);
        plays(p.currentSession(), "ch=33 ");
        pump(p, () -> p.pager.slots.get(38) != null && p.pager.slots.get(38).stopped);
        // A positive dx drags right, which goes to the previous camera: from 33 it wraps back to
        // 38.
        swipe(p, 200);
        pump(p, () -> p.channel == 38 && p.pager.animator == null);
        assertEquals("Biuro główne · Dach", p.title.getText().toString());
        p.previousCamera.performClick();
        pump(p, () -> p.channel == 37 && p.pager.animator == null);
        showing(p);
        plays(p.currentSession(), "ch=37 ");
    }

    @Test
    public void withoutPreloadTheArrowsAndSwipesReconnectOnlyTheNewCamera() {
        // Turns preload off before the player opens, so only the shown camera has a slot.
        assertEquals("success", Caller.call("saveSettings", Map.of("preload", false)).kind);
        PlayerActivity p = play("nvr1", 33, false).get();
        showing(p);
        assertEquals(1, p.pager.slots.size());
        p.previousCamera.performClick();
        // Asserted right after the click without pumping: without preload the switch happens at
        // once, from 33 wrapping to 38.
        assertEquals(38, p.channel);
        assertEquals("Biuro główne · Dach", p.title.getText().toString());
        showing(p);
        assertEquals(1, p.pager.slots.size());
        plays(p.currentSession(), "ch=38 ");
        // A left drag goes to the next camera, wrapping from 38 to 33.
        swipe(p, -200);
        assertEquals(33, p.channel);
        showing(p);
        plays(p.currentSession(), "ch=33 ");
    }

    @Test
    public void theStreamButtonSwitchesMainAndSubAndAMissingTypeFallsBack() {
        PlayerActivity p = play("nvr1", 33, false).get();
        // The player opened with main=false, so the button reads "Płynny" for the sub stream.
        assertEquals("Płynny", p.modeButton.getText().toString());
        showing(p);
        plays(p.currentSession(), "stream=sub");
        p.modeButton.performClick();
        assertEquals("Główny", p.modeButton.getText().toString());
        showing(p);
        assertTrue(p.currentSession().preferMainStream);
        plays(p.currentSession(), "stream=main");
        // Parking (34) offers only the main stream: asked for the sub stream, it plays the main one.
        p.modeButton.performClick();
        p.nextCamera.performClick();
        pump(p, () -> p.channel == 34);
        showing(p);
        // The preference stays on sub while the main stream plays, so the fallback does not
        // overwrite the user's choice.
        assertFalse(p.currentSession().preferMainStream);
        assertTrue(p.currentSession().mainStreamActive);
        plays(p.currentSession(), "ch=34 ", "stream=main");
    }

    @Test
    public void snapshotSavesAJpegOfTheChannelToTheGalleryBlockingTheButtonAndAsksToWaitWithoutFrames() {
        PlayerActivity p = play("nvr1", 35, true).get();
        Button photo = button(p, "Zrzut");
        // A session exists but has no frames yet, so the snapshot is refused.
        pump(p, () -> p.currentSession() != null);
        photo.performClick();
        assertEquals("Poczekaj na obraz kamery.", ShadowToast.getTextOfLatestToast());
        // A refused snapshot does not lock the button.
        assertTrue(photo.isEnabled());
        showing(p);
        ByteArrayOutputStream saved = gallery(p);
        photo.performClick();
        // The button stays disabled while the JPEG is saved, and the next line waits for it to
        // come back.
        assertFalse(photo.isEnabled());
        pump(p, photo::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Zapisano zdjęcie w Pictures/xVMS/xVMS_.*_ch35\\.jpg"));
        byte[] jpeg = saved.toByteArray();
        // The length check comes before indexing. 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(jpeg.length > 4 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        assertTrue(new String(jpeg, StandardCharsets.ISO_8859_1).contains("hcsim ch=35 "));
    }

    @Test
    public void aNetworkErrorIsRetriedAutomaticallyAndTheRetryButtonReconnects() throws Exception {
        // 127.0.0.9 does not answer (code 7) until the stand-in gets a recorder there.
        PlayerActivity p = play("nvr9", 1, false).get();
        // Waits for the automatic retries to show code 7.
        pump(p, () -> p.stateText.getText().toString().contains("(kod 7)"));
        // Checks the classification directly: code 10 is treated as retryable and code 11 is not.
        assertTrue(PlayerUtils.isRetryable(new IllegalStateWithCode(10, "")));
        assertFalse(PlayerUtils.isRetryable(new IllegalStateWithCode(11, "")));
        // Gives the simulation a recorder at nvr9's host with channel 1. No button is pressed, so
        // the picture that follows comes from an automatic retry.
        simAppend("recorders=nvr1,nvr2,nvr9\nnvr9.address=127.0.0.9\nnvr9.user=admin\nnvr9.password=Filia#9\nnvr9.analog=1\n"
                + "nvr9.ipCount=0\nnvr9.channel.1=Wjazd|main,sub\n");
        showing(p);
        plays(p.currentSession(), "ch=1 ");
        HikvisionCameraStream before = p.currentSession();
        // Retry drops the working session and starts over, which is why the status returns to
        // "Łączenie…" and the old stream is stopped.
        button(p, "Ponów").performClick();
        assertEquals("Łączenie…", p.stateText.getText().toString());
        assertTrue(before.stopped.get());
        showing(p);
        assertTrue(p.currentSession() != before);
    }

    @Test
    public void theFloatingWindowShowsTheStreamMovesResizesAndCloses() {
        // Overlay permission granted, so "Okno" starts the service instead of opening settings.
        ShadowSettings.setCanDrawOverlays(true);
        PlayerActivity p = play("nvr1", 33, false).get();
        showing(p);
        button(p, "Okno").performClick();
        // Handing the stream to the floating window finishes the player.
        assertTrue(p.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingCameraService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start.
        ServiceController<FloatingCameraService> sc = Robolectric.buildService(FloatingCameraService.class, started).create().startCommand(0, 1);
        FloatingCameraService s = sc.get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("xVMS · okno kamery", n.extras.getString(Notification.EXTRA_TITLE));
        // The window's root layout must be attached through the service's window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews().contains(s.rootLayout));
        surfaceCreated(s);
        // A null root is passed because the service has no activity window. pump then only runs
        // the looper while the player decodes into the Surface given above.
        pump((View) null, () -> s.player != null && s.player.hasFrames());
        assertEquals("Biuro główne · Brama", s.captionView.getText().toString());
        plays(s.player, "ch=33 ", "stream=sub");
        // Drag the caption, then the corner.
        int x = s.layoutParams.x, y = s.layoutParams.y, width = s.layoutParams.width;
        // Dragging the caption by (-40, 10) moves the window by exactly that, so the position
        // follows the finger one to one.
        drag(s.captionView, -40, 10);
        assertEquals(x - 40, s.layoutParams.x);
        assertEquals(y + 10, s.layoutParams.y);
        // The resize handle is the first child of the root's third child.
        View handle = ((ViewGroup) s.rootLayout.getChildAt(2)).getChildAt(0);
        drag(handle, 40, 0);
        assertEquals(width + 40, s.layoutParams.width);
        // Left with a little downward movement: the axis that moved more makes it smaller.
        drag(handle, -60, 8);
        assertEquals(width - 20, s.layoutParams.width);
        // The height follows the width at 16:9 plus 60 dp for the bars.
        assertEquals(s.layoutParams.width * 9 / 16 + s.dp(60), s.layoutParams.height);
        float density = s.getResources().getDisplayMetrics().density;
        // The width is stored in dp, rounded, under "widthDp" in the "floating" preferences, so a
        // new window can restore it.
        assertEquals(Math.round(s.layoutParams.width / density), s.getSharedPreferences("floating", 0).getInt("widthDp", 0));
        // Full screen goes back to the player.
        LinearLayout bar = (LinearLayout) s.rootLayout.getChildAt(0);
        // Bar child 1 is full screen and child 2 is close, as the following lines show.
        bar.getChildAt(1).performClick();
        Intent full = shadowOf(s).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(33, full.getIntExtra("channel", 0));
        // The close button stops the service; so does the notification's action.
        bar.getChildAt(2).performClick();
        assertTrue(shadowOf(s).isStoppedBySelf());
        sc.destroy();
        // Destroying the service releases its player.
        assertNull(s.player);
        // A new service built from the same intent restores the saved width of width - 20.
        assertEquals(width - 20, Robolectric.buildService(FloatingCameraService.class, started).create().startCommand(0, 1).get().layoutParams.width);
        // The notification's first action carries an intent that, delivered to a new service,
        // makes it stop itself without building a window.
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("Zamknij", n.actions[0].title.toString());
        FloatingCameraService s2 = Robolectric.buildService(FloatingCameraService.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(s2).isStoppedBySelf());
        assertNull(s2.rootLayout);
    }

    @Test
    public void withoutOverlayPermissionTheFloatingWindowSendsTheUserToTheSetting() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PlayerActivity> c = play("nvr1", 33, false);
        PlayerActivity p = c.get();
        showing(p);
        button(p, "Okno").performClick();
        Intent settings = shadowOf(p).getNextStartedActivity();
        // The settings intent names this package, so the user lands on this app's overlay switch.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + p.getPackageName(), settings.getData().toString());
        assertFalse(p.isFinishing());
        // Granted in the setting: back in the player, the window opens.
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from settings re-checks the permission on resume and then starts the
        // floating window.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatingCameraService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void pipAndLeavingTheAppHandTheStreamToPipOrTheFloatingWindow() {
        // Declares the PiP feature, which the player checks before offering it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PlayerActivity> c = play("nvr1", 33, false);
        PlayerActivity p = c.get();
        showing(p);
        button(p, "PIP").performClick();
        assertTrue(p.isInPictureInPictureMode());
        // Being paused and stopped while in PiP keeps the session alive.
        c.pause().stop();
        assertNotNull(p.currentSession());
        // Leaving the app: PiP without overlay permission, the floating window with it.
        ActivityController<PlayerActivity> c2 = play("nvr1", 34, false);
        showing(c2.get());
        // userLeaving simulates Home. Without overlay permission the player enters PiP.
        c2.userLeaving();
        assertTrue(c2.get().isInPictureInPictureMode());
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<PlayerActivity> c3 = play("nvr1", 35, false);
        showing(c3.get());
        c3.userLeaving();
        // With overlay permission the same action starts the floating window on channel 35 and
        // finishes the player.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingCameraService.class.getName(), started.getComponent().getClassName());
        assertEquals(35, started.getIntExtra("channel", 0));
        assertTrue(c3.get().isFinishing());
    }

    @Test
    public void pinchInOpensTheGridWhichPagesFocusesAndReturnsTheChannel() {
        ActivityController<PlayerActivity> pc = play("nvr1", 34, false);
        PlayerActivity p = pc.get();
        showing(p);
        // In landscape a pinch-in starts the grid for result 44.
        pinchIn(p);
        ShadowActivity.IntentForResult forResult = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(44, forResult.requestCode);
        assertEquals(QuadTransitionActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ActivityController<QuadTransitionActivity> qc = Robolectric.buildActivity(QuadTransitionActivity.class, forResult.intent).setup();
        QuadTransitionActivity q = qc.get();
        // The grid zooms out of Parking's tile and takes over from the player.
        pump(q, () -> !q.fromPlayer && q.pager.getFocusedChannel() == null && q.pager.focusAnimator == null);
        // The player suspends itself and drops its playlist while the grid is shown.
        assertTrue(p.gridSuspended);
        assertNull(p.pager.playlist);
        // Six cameras at four per page give the pages "1-4 / 6" and "5-6 / 6".
        assertEquals("Biuro główne · 1-4 / 6", q.title.getText().toString());
        // Swipe to the second page.
        pump(q, () -> q.pager.pages.get(1) != null && q.pager.pages.get(1).allSettled());
        swipe(q, -200);
        pump(q, () -> q.pageIndex == 1 && q.pager.slideAnimator == null);
        assertEquals("Biuro główne · 5-6 / 6", q.title.getText().toString());
        // The second page's first row holds two texture views, one each for 37 and 38.
        assertEquals(2, all(q.pager.pages.get(1).container.getChildAt(0), ScaledTextureView.class, new ArrayList<>()).size()); // Rampa, Dach side by side
        // A tap on Dach (top right) opens it full screen in a player over the grid.
        pump(q, () -> q.pager.pages.get(1).allSettled());
        while (shadowOf(q).getNextStartedActivity() != null) ;
        // Taps top right on the second page, where Dach, channel 38, sits.
        tap(q, 380, 80);
        pump(q, () -> shadowOf(q).peekNextStartedActivity() != null);
        Intent focus = shadowOf(q).getNextStartedActivity();
        assertEquals(QuadPlayerActivity.class.getName(), focus.getComponent().getClassName());
        assertEquals(38, focus.getIntExtra("channel", 0));
        ActivityController<QuadPlayerActivity> fc = Robolectric.buildActivity(QuadPlayerActivity.class, focus).setup();
        QuadPlayerActivity f = fc.get();
        showing(f);
        assertEquals("Biuro główne · Dach", f.title.getText().toString());
        // Back returns to the grid.
        f.onBackPressed();
        pump(q, () -> f.isFinishing() && q.pager.getFocusedChannel() == null && q.pager.focusAnimator == null);
        fc.pause().stop().destroy();
        assertEquals(View.VISIBLE, q.header.getVisibility());
        // Leaving the grid hands the chosen channel back to the player (request 44).
        q.onBackPressed();
        assertTrue(q.isFinishing());
        pc.pause();
        // Delivers the grid's result to the player against the original request, while the player
        // is paused as it would be under the grid.
        shadowOf(p).receiveResult(forResult.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        qc.pause().stop().destroy();
        // On resume the player switches to the returned channel.
        pc.resume();
        assertEquals(38, p.channel);
        assertEquals("Biuro główne · Dach", p.title.getText().toString());
        showing(p);
        plays(p.currentSession(), "ch=38 ");
    }

    @Test
    public void aCameraWithoutDevicePictureIsSnappedFromTheDecoderAndABadLoginIsNotRetried() {
        // Channel 34 on the main stream. The saved picture must still carry the channel's tag,
        // taken from the decoder.
        PlayerActivity p = play("nvr1", 34, true).get();
        showing(p);
        ByteArrayOutputStream saved = gallery(p);
        button(p, "Zrzut").performClick();
        // The button is looked up once, and the method reference polls that same button.
        pump(p, button(p, "Zrzut")::isEnabled);
        assertTrue(new String(saved.toByteArray(), StandardCharsets.ISO_8859_1).contains("hcsim ch=34 "));
        PlayerActivity bad = play("zle", 1, false).get();
        // A bad login (code 1) leaves the slot with no retry scheduled.
        pump(bad, () -> bad.stateText.getText().toString().contains("(kod 1)"));
        assertNull(bad.pager.slots.get(1).retryTask);
    }

    @Test
    public void controlsToggleOnTapAndHideAfterFiveSecondsAndStopReleasesTheStream() {
        ActivityController<PlayerActivity> c = play("nvr1", 36, false);
        PlayerActivity p = c.get();
        showing(p);
        assertEquals(View.VISIBLE, p.controls.getVisibility());
        // Six seconds passes the five-second hide delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, p.controls.getVisibility());
        // A tap in the middle brings back both the controls and the header.
        tap(p, 235, 150);
        assertEquals(View.VISIBLE, p.controls.getVisibility());
        assertEquals(View.VISIBLE, p.header.getVisibility());
        HikvisionCameraStream s = p.currentSession();
        // Stopping the activity stops the stream and clears the session. Starting it again
        // connects a new one.
        c.pause().stop();
        assertTrue(s.stopped.get());
        assertNull(p.currentSession());
        c.start().resume();
        showing(p);
        plays(p.currentSession(), "ch=36 ");
    }

    @Test
    @Config(qualifiers = "port")
    public void inPortraitTheHeaderStaysAndNamesOnlyTheCameraAndPinchInDoesNotOpenTheGrid() {
        PlayerActivity p = play("nvr1", 35, false).get();
        showing(p);
        // Portrait splits the names: the camera in the title and the recorder in its own view.
        assertEquals("Magazyn Łódź", p.title.getText().toString());
        assertEquals("Biuro główne", p.recorderTitle.getText().toString());
        // In portrait neither header nor controls hide after the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, p.header.getVisibility());
        assertEquals(View.VISIBLE, p.controls.getVisibility());
        pinchIn(p);
        // Any activity started meanwhile must carry request code -1, so none of them is the grid's
        // 44. The zoom also stays at 1.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(p).getNextStartedActivityForResult()) != null; ) assertEquals(-1, r.requestCode);
        assertEquals(1f, p.zoom, 0f);
    }

    @Test
    public void pinchOutZoomsThePictureOnTheRecordersDecoder() {
        PlayerActivity p = play("nvr1", 33, false).get();
        showing(p);
        HikvisionCameraStream s = p.currentSession();
        // The whole picture is shown first; a zoom is pending until the decoder has taken its region.
        pump(p, () -> s.frameState.pendingCrop == null);
        // Fingers go down 180 apart, spread from 190 to 370 in steps of 30, and lift at 390.
        pinch(p, 180, 190, 370, 390);
        assertTrue(String.valueOf(p.zoom), p.zoom > 1.5f);
        // The zoom gives a new crop, which the decoder must take.
        pump(p, () -> s.frameState.pendingCrop == null);
    }

    @Test
    public void theFloatingWindowOfADeletedRecorderSaysSo() {
        ShadowSettings.setCanDrawOverlays(true);
        // The intent is built by hand for a recorder id that is not stored, with no player in
        // between.
        Intent start = new Intent(main, FloatingCameraService.class).putExtra("recorder", "usuniety").putExtra("channel", 1);
        FloatingCameraService s = Robolectric.buildService(FloatingCameraService.class, start).create().startCommand(0, 1).get();
        surfaceCreated(s);
        pump((View) null, () -> s.captionView.getText().toString().startsWith("Rejestrator"));
        // With no recorder found, no player is created and the caption shows the message.
        assertEquals("Rejestrator został usunięty.", s.captionView.getText().toString());
        assertNull(s.player);
    }
}
