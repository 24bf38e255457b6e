/*
 * Drives PlaybackActivity for a recorder day: loading its recordings onto the timeline, seeking by
 * buttons, picker, list and drag, timeline zoom and paging, pause and speed, the calendar, the
 * event filter, snapshots and leaving. Each test opens the screen through the "playback" command
 * from MainActivity and registers every controller in opened, so tearDown can close them.
 * Robolectric gives the texture no surface, so frame() makes it available and reports frames by
 * hand. Recorded time advances only when play() moves the system clock, because until() runs due
 * tasks without moving time. setUp extends a private copy of the simulation file with a recording
 * and events on channel 36.
 */
package pl.welsano.xvms_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.hikvision.netsdk.HCNetSDK;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import launch.Caller;
import launch.StandIns;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import unnamed.Pair;
import unnamed.PlaybackController;
import unnamed.RecordingCalendarDialog;
import unnamed.RecorderConfigManager;

/** Issue 8: the playback screen as the app opens it, against the stand-in recorders of stubs/recorder.properties. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Four recorders are defined here. r1 has four cameras and r2 one camera on a second host.
     * "bad" uses a password the simulation rejects, which gives code 1. "gone" points at a host
     * that does not answer, which gives code 7.
     */
    private static final String RECORDERS = "[{\"id\":\"r1\",\"name\":\"Dom\",\"host\":\"127.0.0.1\",\"port\":8000,"
            + "\"user\":\"admin\",\"password\":\"Test1234\",\"cameras\":[{\"channel\":33,\"name\":\"Brama\"},"
            + "{\"channel\":34,\"name\":\"Parking\"},{\"channel\":35,\"name\":\"Magazyn Łódź\"},{\"channel\":36,\"name\":\"Biuro\"}]},"
            + "{\"id\":\"r2\",\"name\":\"Biuro\",\"host\":\"127.0.0.2\",\"port\":8000,\"user\":\"admin\","
            + "\"password\":\"Drugie#Haslo2\",\"cameras\":[{\"channel\":1,\"name\":\"Wejście\"}]},"
            + "{\"id\":\"bad\",\"name\":\"Zły\",\"host\":\"127.0.0.1\",\"port\":8000,\"user\":\"admin\","
            + "\"password\":\"zle\",\"cameras\":[]},"
            + "{\"id\":\"gone\",\"name\":\"Brak\",\"host\":\"127.0.0.9\",\"port\":8000,\"user\":\"admin\","
            + "\"password\":\"x\",\"cameras\":[]}]";

    /**
     * The controller whose started intents start() reads, one per "playback" command.
     */
    private ActivityController<MainActivity> main;
    /**
     * Every controller a test builds, closed in tearDown. A RuntimeException there is ignored
     * because a test may already have stopped or destroyed it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String simProperty;
    private File sim;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // nvr1's channel 36 gets a recording across last midnight and yesterday's events 1 s and 2 s apart
        simProperty = System.getProperty("hcnetsdk.sim");
        sim = File.createTempFile("playback-sim", ".properties");
        // The file is read as UTF-8, and the appended keys begin with a line break so they never
        // join the file's last line.
        Files.write(sim.toPath(), (new String(Files.readAllBytes(new File(simProperty).toPath()), StandardCharsets.UTF_8)
                + "\nnvr1.record.36=-1 23:30-25:00/0\nnvr1.event.36=-1 10:00:00+10/0, -1 10:00:11+10/0, -1 10:00:23+5/0\n")
                .getBytes(StandardCharsets.UTF_8));
        // Switched only after the copy is complete.
        System.setProperty("hcnetsdk.sim", sim.getPath());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("success", Caller.call("save", RECORDERS).kind);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already stopped
            }
        }
        System.setProperty("hcnetsdk.sim", simProperty);
        sim.delete();
        StandIns.stop();
    }

    // helpers

    private ActivityController<PlaybackActivity> start(String id, int channel) {
        // A mutable map because the command takes a Map<String, Object>.
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("channel", channel);
        assertEquals("success", Caller.call("playback", args).kind);
        // Takes the next intent MainActivity started and insists it is the playback screen.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlaybackActivity> c = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        opened.add(c);
        return c;
    }

    private PlaybackActivity open(String id, int channel) {
        PlaybackActivity a = start(id, channel).get();
        loaded(a);
        return a;
    }

    private static void until(BooleanSupplier condition) {
        // Wall-clock deadline of 60 s.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs only tasks already due and does not move time, so waiting here never
            // plays recording time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void loaded(PlaybackActivity a) {
        // The progress bar is hidden once a day's load, or its error, has finished.
        until(() -> a.progressBar.getVisibility() == View.GONE);
    }

    /** Android makes the texture available (first time), the stream opens, and its first frame arrives. */
    private static void frame(PlaybackActivity a) {
        // Makes the texture available only the first time, because a second call would replace the
        // holder.
        if (a.videoView.getHolder() == null) {
            a.videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        try {
            until(() -> a.surfaceReady);
        } catch (AssertionError e) {
            // The failure message includes status, pending seek, seek generation and handle, to
            // show where opening the stream stopped.
            throw new AssertionError("no stream: status \"" + status(a) + "\", pending seek " + a.pendingSeek + ", seek "
                    + a.seekGeneration + (a.session == null ? ", no session" : ", handle " + a.session.playbackHandle));
        }
        // Reports the first frame. The view must then be opaque and the seek finished.
        a.videoView.onSurfaceTextureUpdated(null);
        assertEquals(1f, a.videoView.getAlpha(), 0f);
        assertFalse(a.seekActive);
    }

    /** Lets the recorder play for the given seconds, then runs one clock tick and its position poll. */
    private static void play(PlaybackActivity a, int seconds) {
        // Recorded time follows this clock: play(a, 10) from 07:30:00 shows 07:30:10.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the position poll that the tick triggered.
        until(() -> !a.hasLoaded);
    }

    private static void click(View root, String text) {
        TextView b = find(root, text);
        // The exact text must belong to a Button, and performClick returning true means a listener
        // handled it.
        assertTrue("no button " + text, b instanceof Button);
        assertTrue(b.performClick());
    }

    private static TextView find(View v, String text) {
        // Depth-first, root first, and the first TextView with that exact text wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void click(PlaybackActivity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** The time picker of the clock button. */
    private static void pick(PlaybackActivity a, int hour, int minute) {
        a.clockButton.performClick();
        // The clock button's dialog is taken to be the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String clock(PlaybackActivity a) {
        return a.clockButton.getText().toString();
    }

    private static String status(PlaybackActivity a) {
        // A hidden status reads as "", so tests compare absence with "".
        return a.statusText.getVisibility() == View.GONE ? "" : a.statusText.getText().toString();
    }

    /** The timeline's spans as drawn (seconds of the day), after drawing it once. */
    private static String spans(PlaybackActivity a) {
        // Spans are read after drawing, on a bitmap the size of the timeline. A span is written
        // "start-end" in seconds of the day, so 07:30-08:45 is 27000-31500.
        a.timeline.draw(new Canvas(Bitmap.createBitmap(a.timeline.getWidth(), a.timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder sb = new StringBuilder();
        for (Object o : a.timeline.spans) {
            Pair<?, ?> p = (Pair<?, ?>) o;
            sb.append(sb.length() == 0 ? "" : " ").append(p.first).append('-').append(p.second);
        }
        return sb.toString();
    }

    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // All pointers share y 30, and pressure and size 1 make them read as real touches.
            coords[i].y = 30;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    // open a day

    @Test
    public void openDayPlaysTheFirstRecordingKeepsTheSecondOnRecreationAndMovesBetweenDays() {
        ActivityController<PlaybackActivity> c = start("r1", 35);
        PlaybackActivity a = c.get();
        assertNotNull(find(a.getWindow().getDecorView(), "Dom · Magazyn Łódź"));
        // The search status appears before the load ends.
        assertEquals("Wyszukiwanie nagrań…", status(a));
        loaded(a);
        // 07:30-08:45 and 10:00-10:20 today, the first one playing from its start
        assertEquals("27000-31500 36000-37200", spans(a));
        frame(a);
        assertEquals("07:30:00", clock(a));
        assertEquals(27000, a.timeline.cursor);
        play(a, 10);
        assertEquals("07:30:10", clock(a));

        // Recreation must keep the playing position, 07:30:10.
        c.recreate();
        PlaybackActivity b = c.get();
        assertTrue(a != b);
        // this time the texture is there before the day is loaded
        b.videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        loaded(b);
        frame(b);
        assertEquals("07:30:10", clock(b));
        play(b, 3);
        assertEquals("07:30:13", clock(b));

        LocalDate today = LocalDate.now();
        // ‹ goes to the previous day, which has no recordings on this channel.
        click(b, "‹");
        loaded(b);
        assertEquals(today.minusDays(1), b.date);
        assertEquals(today.minusDays(1).format(b.dateFormatter), b.dateButton.getText().toString());
        assertEquals("", spans(b));
        assertEquals("Brak nagrań w tym dniu.", status(b));

        // the earlier of two quick loads is dropped
        click(b, "‹");
        click(b, "›");
        loaded(b);
        click(b, "›");
        loaded(b);
        assertEquals(today, b.date);
        assertEquals("27000-31500 36000-37200", spans(b));
        int generation = b.loadGeneration;
        // Today is the last day. Another › changes neither the date nor the load generation, so no
        // load starts.
        click(b, "›");
        assertEquals(generation, b.loadGeneration);
        assertEquals(today, b.date);
    }

    @Test
    public void playingPastTheEndOfARecordingGoesOnWithTheNextOne() {
        PlaybackActivity a = open("r1", 35);
        frame(a);
        // 08:44 is 60 s before the first recording ends.
        pick(a, 8, 44);
        frame(a);
        play(a, 5);
        assertEquals("08:44:05", clock(a));
        // 07:30-08:45 is followed by 10:00-10:20: the recorder moves on, and so do the clock and the cursor
        play(a, 65);
        assertEquals("10:00:10", clock(a));
        assertEquals(36010, a.timeline.cursor);
        // -30 s starts from there, the gap before it snapping to the recording's start
        click(a, "-30 s");
        assertEquals("10:00:00", clock(a));
    }

    @Test
    public void loginErrorsAreShownAndConnectionErrorsRetried() {
        PlaybackActivity a = open("bad", 1);
        // A rejected login is not retried and shows code 1.
        assertEquals("Logowanie do rejestratora (kod 1)", status(a));
        PlaybackActivity b = start("gone", 1).get();
        // While the host does not answer, a connection message is shown during retries. After the
        // load ends, the final error shows code 7.
        until(() -> status(b).startsWith("Brak połączenia z rejestratorem"));
        loaded(b);
        assertEquals("Logowanie do rejestratora (kod 7)", status(b));
    }

    // seek

    @Test
    public void seekByButtonsPickerAndListFollowsThePlayingTimeAndNoticesTheEnd() {
        PlaybackActivity a = open("r1", 35);
        frame(a);
        // +30 s from 07:30:00 seeks to 07:30:30, which is shown before the stream reopens.
        click(a, "+30 s");
        assertEquals("07:30:30", clock(a));
        frame(a);
        play(a, 5);
        assertEquals("07:30:35", clock(a));
        assertEquals(27035, a.timeline.cursor);
        // 07:30:35 minus 30 s gives 07:30:05.
        click(a, "-30 s");
        assertEquals("07:30:05", clock(a));
        frame(a);

        // 09:00 lies between the recordings: the next one starts at 10:00
        pick(a, 9, 0);
        assertEquals("10:00:00", clock(a));
        assertEquals(36000, a.timeline.cursor);
        frame(a);

        click(a, "Nagrania");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // One item per recording, in order of start.
        assertArrayEquals(new CharSequence[] {"07:30:00 - 08:45:00", "10:00:00 - 10:20:00"}, shadowOf(list).getItems());
        shadowOf(list).clickOnItem(0);
        assertEquals("07:30:00", clock(a));
        frame(a);

        // after the last recording the seek stays on its last second; its end is noticed
        pick(a, 23, 0);
        assertEquals("10:19:59", clock(a));
        frame(a);
        // Five seconds playing from 10:19:59 passes the end. The pause button then offers "Od
        // początku" and the surface is released.
        play(a, 5);
        assertEquals("Od początku", a.pauseButton.getText().toString());
        assertFalse(a.surfaceReady);
        // "Od początku" restarts from the first recording of the day.
        click(a, "Od początku");
        assertEquals("07:30:00", clock(a));
        frame(a);
        assertEquals("Pauza", a.pauseButton.getText().toString());
    }

    // timeline

    @Test
    public void timelineDragPreviewsReleaseSeeksPinchZoomsAndPagesMoveTheWindow() {
        PlaybackActivity a = open("r1", 35);
        frame(a);
        float w = a.timeline.getWidth();
        assertTrue(w > 200);
        int seeks = a.seekGeneration;
        // The whole day fills the timeline, so the middle is 43200 s, which is 12:00:00.
        a.timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2));
        assertEquals("12:00:00", clock(a));
        a.timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, w / 4));
        assertEquals("06:00:00", clock(a));
        // Dragging previews the time without seeking.
        assertEquals(seeks, a.seekGeneration);
        // released at 06:00, before the first recording: it plays from 07:30
        a.timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 4));
        assertEquals(seeks + 1, a.seekGeneration);
        assertEquals("07:30:00", clock(a));
        frame(a);

        // spreading two fingers (twice) narrows the window around them and ends the scrub without a seek
        seeks = a.seekGeneration;
        // Fingers centred at w/2 spread from 180 to 290 apart. The range shrinks by 230/290, to
        // about 68524 s, and stays centred on 43200.
        pinch(a.timeline, w / 2);
        assertEquals(seeks, a.seekGeneration);
        assertEquals(86400f * 230 / 290, a.timeline.visibleRange, 1f);
        assertEquals(43200f - a.timeline.visibleRange / 2, a.timeline.windowStart, 1f);
        // A second pinch multiplies the range by 230/290 again, to about 54346 s.
        pinch(a.timeline, w / 2);
        float range = a.timeline.visibleRange;
        assertEquals(86400f * 230 / 290 * 230 / 290, range, 1f);

        // a seek centres the window on the cursor (here kept inside the day); the page buttons move it by half
        click(a, "Nagrania");
        // Item 1 seeks to 36000, and the window centres on it: 36000 - 27173 ≈ 8827.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(36000 - range / 2, a.timeline.windowStart, 0.01f);
        click(a, "Nagrania");
        // Centring on 27000 would give a negative start, so it stops at 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0f, a.timeline.windowStart, 0f);
        // Each page button moves the window by half its range. From 0 it goes to range/2, and a
        // second step stops at 86400 - range, the day's end.
        click(a, "Oś ▶");
        assertEquals(range / 2, a.timeline.windowStart, 0.01f);
        click(a, "Oś ▶");
        assertEquals(86400f - range, a.timeline.windowStart, 0.01f);
        // One step back: 86400 - range - range/2.
        click(a, "Oś ◀");
        assertEquals(86400f - range * 1.5f, a.timeline.windowStart, 0.01f);
    }

    private static void pinch(View timeline, float x) {
        pinch(timeline::dispatchTouchEvent, x);
    }

    private static void pinch(Consumer<MotionEvent> target, float x) {
        // Pointer index 1 shifted into the action marks the second finger's down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 180 apart around x, spread to 230 and then 290, and lift one after the
        // other.
        target.accept(touch(MotionEvent.ACTION_DOWN, x - 90));
        target.accept(touch(MotionEvent.ACTION_POINTER_DOWN | second, x - 90, x + 90));
        target.accept(touch(MotionEvent.ACTION_MOVE, x - 115, x + 115));
        target.accept(touch(MotionEvent.ACTION_MOVE, x - 145, x + 145));
        target.accept(touch(MotionEvent.ACTION_POINTER_UP | second, x - 145, x + 145));
        target.accept(touch(MotionEvent.ACTION_UP, x - 145));
    }

    /** True once the decoder holds the screen's crop, and still after the next frames. */
    private static boolean cropTaken(PlaybackActivity a) {
        // Waits for the decoder to take the crop. Twenty more frames, 20 ms apart, must not mark
        // it dirty again.
        until(() -> !a.session.cropDirty);
        for (int i = 0; i < 20; i++) {
            a.videoView.onSurfaceTextureUpdated(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return !a.session.cropDirty;
    }

    @Test
    public void spreadingTwoFingersOverThePictureZoomsItOnTheDecoder() {
        PlaybackActivity a = open("r1", 35);
        frame(a);
        assertTrue(cropTaken(a));
        // The same pinch, sent to the picture's gesture handler, zooms the picture.
        pinch(a.gestureDetector::onTouch, a.videoView.getWidth() / 2f);
        assertTrue(String.valueOf(a.zoom), a.zoom > 1.2f);
        assertTrue(cropTaken(a));
    }

    // pause and speed

    @Test
    public void pauseStopsTheClockAndSpeedCyclesOneTwoFourEight() {
        PlaybackActivity a = open("r1", 35);
        frame(a);
        // The button stays disabled until the recorder confirms the change.
        click(a, "Pauza");
        until(() -> a.pauseButton.isEnabled());
        assertEquals("Play", a.pauseButton.getText().toString());
        assertTrue(a.paused);
        // While paused, five seconds of clock leave the position unchanged.
        play(a, 5);
        assertEquals("07:30:00", clock(a));
        click(a, "Play");
        until(() -> a.pauseButton.isEnabled());
        assertEquals("Pauza", a.pauseButton.getText().toString());
        play(a, 2);
        assertEquals("07:30:02", clock(a));

        // Speed goes 1×, 2×, 4×, 8× and back to 1×. At 2× four seconds play 8, giving 07:30:10.
        click(a, "1×");
        until(() -> a.speedButton.isEnabled());
        assertEquals("2×", a.speedButton.getText().toString());
        play(a, 4);
        assertEquals("07:30:10", clock(a));
        click(a, "2×");
        until(() -> a.speedButton.isEnabled());
        click(a, "4×");
        until(() -> a.speedButton.isEnabled());
        assertEquals(8, a.playbackSpeed);
        // At 8× one second plays 8, giving 07:30:18.
        play(a, 1);
        assertEquals("07:30:18", clock(a));
        click(a, "8×");
        until(() -> a.speedButton.isEnabled());
        assertEquals("1×", a.speedButton.getText().toString());
        // Back at 1×, three seconds play 3, giving 07:30:21.
        play(a, 3);
        assertEquals("07:30:21", clock(a));
    }

    // calendar

    private static TreeSet<LocalDate> marked(RecordingCalendarDialog d) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (int i = 0; i < d.dayGrid.getChildCount(); i++) {
            // A day cell's description starts with its ISO date, and a cell with recordings ends
            // with ", są nagrania".
            CharSequence text = d.dayGrid.getChildAt(i).getContentDescription();
            if (text != null && text.toString().endsWith(", są nagrania")) {
                days.add(LocalDate.parse(text.toString().substring(0, 10)));
            }
        }
        return days;
    }

    private static void month(RecordingCalendarDialog d) {
        // This legend replaces the loading text once the month's search has finished.
        until(() -> d.statusView.getText().toString().equals("• nagrania · wszystkie typy"));
    }

    @Test
    public void calendarMarksRecordingDaysPagesMonthsButNotIntoTheFutureAndPicksADay() {
        PlaybackActivity a = open("r1", 34);
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        // The date button is found by its text, today's date.
        click(a, today.format(a.dateFormatter));
        RecordingCalendarDialog d = a.popup;
        assertTrue(d.dialog.isShowing());
        month(d);
        TreeSet<LocalDate> expected = new TreeSet<>(List.of(today));
        // Yesterday also has recordings, but it shows only when it falls in the current month.
        if (YearMonth.from(yesterday).equals(YearMonth.now())) expected.add(yesterday);
        assertEquals(expected, marked(d));
        // The next-month button is disabled in the current month, so clicking it leaves the month
        // as it is.
        assertFalse(d.nextButton.isEnabled());
        d.nextButton.performClick();
        assertEquals(YearMonth.now(), d.month);

        // The previous-month button is the first child of the dialog's first row.
        View previous = ((LinearLayout) d.rootLayout.getChildAt(0)).getChildAt(0);
        previous.performClick();
        assertEquals(YearMonth.now().minusMonths(1), d.month);
        month(d);
        assertEquals(YearMonth.from(yesterday).equals(d.month) ? new TreeSet<>(List.of(yesterday)) : new TreeSet<>(), marked(d));
        d.nextButton.performClick();
        assertEquals(expected, marked(d));
        // The neutral button searches the month again and shows the checking status meanwhile.
        d.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Sprawdzanie nagrań w tym miesiącu…", d.statusView.getText().toString());
        month(d);
        assertEquals(expected, marked(d));

        // Moves to yesterday's month when it differs from today's.
        if (!YearMonth.from(yesterday).equals(d.month)) previous.performClick();
        month(d);
        for (int i = 0; i < d.dayGrid.getChildCount(); i++) {
            View day = d.dayGrid.getChildAt(i);
            if (day.getContentDescription() != null && day.getContentDescription().toString().startsWith(yesterday + ",")) {
                day.performClick();
            }
        }
        // Picking a day closes the dialog and loads that day: 06:00-18:00, or 21600-64800.
        assertFalse(d.dialog.isShowing());
        loaded(a);
        assertEquals(yesterday, a.date);
        assertEquals("21600-64800", spans(a));
    }

    // event filter

    private static void filter(PlaybackActivity a, int item) {
        // Item 0 of the list is all recordings, and the following items are event types.
        a.cameraButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        loaded(a);
    }

    @Test
    public void eventFilterShowsTheDaysEventsOfTheChosenTypeAndAllShowsRecordings() {
        PlaybackActivity a = open("r1", 33);
        // Channel 33 has recordings 00:00-12:00 and 12:05-12:10.
        assertEquals("0-43200 43500-43800", spans(a));
        assertEquals("Oś: Wszystkie nagrania", a.cameraButton.getText().toString());
        frame(a);
        pick(a, 8, 15);
        frame(a);
        filter(a, 1);
        assertEquals("Oś: Wykrywanie ruchu", a.cameraButton.getText().toString());
        assertTrue(a.timeline.eventMode);
        // 08:10:00 for 30 s, and 08:20:05 widened to one second; the position 08:15 goes on to the next event
        assertEquals("29400-29430 30005-30006", spans(a));
        assertEquals("08:20:05", clock(a));
        filter(a, 2);
        // Item 2 gives one event, 09:00:00 to 09:00:20.
        assertEquals("32400-32420", spans(a));
        filter(a, 3);
        assertEquals("43560-43570", spans(a));
        filter(a, 0);
        assertFalse(a.timeline.eventMode);
        assertEquals("0-43200 43500-43800", spans(a));

        // nvr2 searches only event type 0
        PlaybackActivity b = open("r2", 1);
        filter(b, 2);
        assertEquals("", spans(b));
        // r2 fails the search for type 2 with code 23, and the timeline stays empty.
        assertEquals("Wyszukiwanie zdarzeń - typ może być niedostępny na tym rejestratorze (kod 23)", status(b));
        filter(b, 1);
        // 34200 is 09:30:00, an event of 15 s.
        assertEquals("34200-34215", spans(b));

        // a file across midnight is clipped to each day; events (like files) 1 s apart join, 2 s apart do not
        PlaybackActivity c = open("r1", 36);
        // Today's part of the recording that crosses midnight runs to 01:00, and yesterday's part
        // runs 23:30-24:00.
        assertEquals("0-3600", spans(c));
        click(c, "‹");
        loaded(c);
        assertEquals("84600-86400", spans(c));
        filter(c, 1);
        // Yesterday's events 36000+10 and 36011+10 are 1 s apart and join into 36000-36021. The
        // event at 36023 is 2 s after that end, so it stays separate.
        assertEquals("36000-36021 36023-36028", spans(c));
    }

    // snapshot

    @Test
    public void snapshotSavesTheJpegOfThePlayingPictureToTheGallery() {
        PlaybackActivity a = open("r1", 35);
        // Before the first frame there is no picture to save, so a toast reports it.
        click(a, "Zrzut");
        until(() -> a.photoButton.isEnabled());
        assertEquals("Nie można zapisać klatki nagrania.", ShadowToast.getTextOfLatestToast());

        frame(a);
        // Two seconds of playing, so the tag must read 07:30:02.
        play(a, 2);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // The first insert after this lands on the URI ending in /1, which is registered next.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), out);
        click(a, "Zrzut");
        until(() -> a.photoButton.isEnabled());
        assertEquals("Zapisano zdjęcie w Pictures/xVMS", ShadowToast.getTextOfLatestToast());
        ContentValues values = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
        assertEquals("Pictures/xVMS", values.getAsString("relative_path"));
        assertTrue(values.getAsString("_display_name").endsWith("_ch35.jpg"));
        byte[] jpeg = out.toByteArray();
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        String text = new String(jpeg, StandardCharsets.ISO_8859_1);
        // The tag records channel, today's date and time, stream and that the frame came from
        // playback.
        assertTrue(text, text.contains("hcsim ch=35 t=" + LocalDate.now() + "T07:30:02 stream=main src=playback"));
    }

    // back to live, leaving

    @Test
    public void leavingStopsPlaybackAndLogsOutComingBackResumesAndLiveReturnsToThePlayer() {
        ActivityController<PlaybackActivity> c = start("r1", 35);
        PlaybackActivity a = c.get();
        loaded(a);
        frame(a);
        play(a, 4);
        PlaybackController session = a.session;
        int handle = session.playbackHandle;
        int user = session.userId;
        assertTrue(handle >= 0 && user >= 0);

        c.pause().stop();
        // Destroying the texture as well ends the session.
        a.videoView.onSurfaceTextureDestroyed(null);
        assertNull(a.session);
        // Logout finishes off the main looper, so the test waits for the session's user id to turn
        // negative.
        until(() -> session.userId < 0);
        HCNetSDK sdk = RecorderConfigManager.INSTANCE.getSdk();
        assertEquals(-1, session.playbackHandle);
        // The old handle and user no longer exist: the position reads -1 and a second logout
        // fails.
        assertEquals(-1, sdk.NET_DVR_GetPlayBackPos(handle));
        assertFalse(sdk.NET_DVR_Logout_V30(user));

        // Restarting reloads the day and resumes at the position left, 07:30:04.
        c.restart().resume();
        loaded(a);
        frame(a);
        assertEquals("07:30:04", clock(a));

        // Opened from the main screen, "Na żywo" starts the live player for the same recorder and
        // channel and finishes.
        click(a, "Na żywo");
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("r1", live.getStringExtra("recorder"));
        assertEquals(35, live.getIntExtra("channel", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void playbackOpenedFromTheLivePlayerGoesBackByFinishing() {
        Map<String, Object> args = new HashMap<>();
        args.put("id", "r1");
        args.put("channel", 35);
        assertEquals("success", Caller.call("play", args).kind);
        ActivityController<PlayerActivity> p =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        opened.add(p);
        // Playback is opened here from the live player's button instead of by command.
        click(p.get().getWindow().getDecorView(), "Odtwarzanie");
        Intent intent = shadowOf(p.get()).getNextStartedActivity();
        ActivityController<PlaybackActivity> c = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        opened.add(c);
        PlaybackActivity a = c.get();
        loaded(a);
        assertEquals("27000-31500 36000-37200", spans(a));
        click(a, "Na żywo");
        // Opened from the player, "Na żywo" only finishes and starts no new activity, so the
        // player underneath comes back.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
