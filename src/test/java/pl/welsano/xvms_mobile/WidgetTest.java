/*
 * Drives the camera home-screen widget end to end under Robolectric. Each test places widgets with
 * the host's PINNED broadcast and styles them with Caller.call. It then checks the views the
 * shadow AppWidgetManager inflates, the "widgets" preferences, the photo files and the jobs handed
 * to JobScheduler. setUp saves a fixed list of two recorders with four cameras, so every test sees
 * the same cameras, and it clears the static state of WakeSupport, WidgetPhotos and WorkRecorder.
 * Jobs are started by hand through runPhotoJob and runSaveJob, and background results are awaited
 * by waitFor, which pumps the main looper.
 */
package pl.welsano.xvms_mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import unnamed.WakeSupport;
import unnamed.WidgetPhotos;

/** The home-screen widget's jobs (issue 9), through the broadcasts, intents and jobs Android and the app send. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WorkRecorder.class)
public class WidgetTest {
    /**
     * These ids are hard-coded to equal the app's own: LAYOUT is what createWidget inflates, the
     * view ids are what view() passes to findViewById, and SAVE_JOB is the id the save job is
     * pending under. If the app's ids differ, the lookups return null.
     */
    static final int LAYOUT = 0x7f090000, BG = 0x7f07007c, NAME = 0x7f07007d, OVERLAY = 0x7f07007e, PILL = 0x7f07007f,
            PLAY = 0x7f070080, ROOT = 0x7f070081, SAVE = 0x7f070082, SAVE_JOB = 1482050899;
    /**
     * Two recorders with four cameras in all, the count the configuration test expects. The camera
     * names carry Polish letters for the search test, and the second recorder alone is the list
     * left when a test removes the first.
     */
    static final String RECORDERS = "[{\"id\":\"r1\",\"name\":\"Dom\",\"host\":\"127.0.0.1\",\"port\":8000,\"user\":\"admin\","
            + "\"password\":\"Test1234\",\"cameras\":[{\"channel\":33,\"name\":\"Brama\"},{\"channel\":35,\"name\":\"Magazyn Łódź\"},"
            + "{\"channel\":36,\"name\":\"Biuro\"}]},{\"id\":\"r2\",\"name\":\"Firma Ząbki\",\"host\":\"127.0.0.2\",\"port\":8000,"
            + "\"user\":\"admin\",\"password\":\"Drugie#Haslo2\",\"cameras\":[{\"channel\":1,\"name\":\"Wejście\"}]}]";

    /** JobScheduler's shadow drops the work items of enqueue; this one keeps them, as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so tests can read the enqueued items directly; setUp clears it, and tests clear
         * it again before a click they want the save job to see alone.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Recorded before delegating, so the item is kept even though the parent shadow does
            // not pass it on to the job.
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    /**
     * Reassigned in setUp for each test. prefs is the file where the app stores each setting under
     * a "<setting>.<widgetId>" key, as the assertions read them.
     */
    Application ctx;
    ShadowAppWidgetManager widgets;
    SharedPreferences prefs;
    JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        // Paired with StandIns.stop in tearDown and run before anything else in the app is
        // touched.
        StandIns.start();
        // A fresh process: no wake receiver registered yet, nothing pending.
        ReflectionHelpers.setField(WakeSupport.INSTANCE, "registeredOn", null);
        // pendingWidgets is static, so ids left over from an earlier test would keep the waits
        // that expect it empty from ending.
        WidgetPhotos.pendingWidgets.clear();
        WorkRecorder.work.clear();
        // setup() takes MainActivity through its lifecycle; its Application then serves as the
        // context for every broadcast, service, preference and file in the test.
        ctx = (Application) Robolectric.buildActivity(MainActivity.class).setup().get().getApplicationContext();
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        prefs = ctx.getSharedPreferences("widgets", 0);
        jobs = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Every test depends on these recorders; a failed save shows up here rather than as a
        // missing camera later.
        assertEquals("success", Caller.call("save", RECORDERS).kind);
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    /**
     * Reads keys and values alternately, e.g. args("widgetId", 5, "includePhotos", false) gives
     * {widgetId=5, includePhotos=false}. An odd count throws ArrayIndexOutOfBoundsException, and a
     * key that is not a String throws ClassCastException.
     */
    static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so delayed work such
     * as a pending tap needs idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition and, while it is false, idles the main looper so results posted from
     * background threads are delivered, then sleeps 10 ms. The deadline is 20 s of nanoTime, and
     * the assertion message names what timed out.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.nanoTime() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** A widget the launcher placed and pinned to a camera (the PINNED callback the host sends). */
    int placed(String recorder, int channel) {
        // createWidget returns a fresh id with the unconfigured view; placedOn then binds that id
        // to the recorder and channel.
        return placedOn(widgets.createWidget(CameraWidget.class, LAYOUT), recorder, channel);
    }

    int placedOn(int id, String recorder, int channel) {
        // The explicit component delivers the broadcast straight to CameraWidget, with the widget
        // id under "appWidgetId".
        ctx.sendBroadcast(new Intent("pl.welsano.xvms.PINNED").setComponent(new ComponentName(ctx, CameraWidget.class))
                .putExtra("appWidgetId", id).putExtra("recorder", recorder).putExtra("channel", channel));
        // The receiver runs on the main looper, so idling lets it finish updating the widget
        // before the id is returned.
        idle();
        return id;
    }

    /**
     * Fills in white text and play colours only when the caller gives none, so tests may override
     * them. Colours are passed as longs with alpha in bits 24 to 31, e.g. 0xFFFFFFFFL, the same
     * form loadWidgets returns them in.
     */
    Caller style(int id, Object... kv) {
        Map<String, Object> m = args(kv);
        m.put("widgetId", id);
        m.putIfAbsent("textColor", 0xFFFFFFFFL);
        m.putIfAbsent("playColor", 0xFFFFFFFFL);
        return Caller.call("saveWidgetStyle", m);
    }

    <T extends View> T view(int widget, int id) {
        return widgets.getViewFor(widget).findViewById(id);
    }

    /**
     * Assumes the image is a BitmapDrawable; any other drawable throws ClassCastException.
     */
    static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Compares one byte at a time (blue, green, red, then alpha for shifts 0, 8, 16, 24), allowing
     * a difference of 2 for rounding. For example, expected 0x800000FF accepts 0x7F0000FE, since
     * alpha differs by 1 and blue by 1. The message shows the actual colour in hex.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 2);
        }
    }

    /**
     * The path where the app keeps a widget's photo, e.g. id 7 gives files/widget-photos/7.jpg.
     */
    File photo(int id) {
        return new File(new File(ctx.getFilesDir(), "widget-photos"), id + ".jpg");
    }

    void click(int widget, int id) {
        // performClick fires whatever the RemoteViews bound to the view; the idle afterwards lets
        // the resulting broadcast be handled.
        view(widget, id).performClick();
        idle();
    }

    Intent nextStarted() {
        // Removes and returns the next started activity, or null if there is none, so each started
        // activity can be read once.
        return shadowOf(ctx).getNextStartedActivity();
    }

    /** What JobScheduler hands a started job: its id, extras and a work queue. */
    static JobParameters params(int jobId, PersistableBundle extras, JobWorkItem... work) {
        // Backs dequeueWork, so the job receives the items in order and then null once the queue
        // is empty.
        ArrayDeque<JobWorkItem> queue = new ArrayDeque<>(Arrays.asList(work));
        // The proxy answers dequeueWork from the queue, any method returning boolean with true,
        // and everything else with null, so the job's calls back to the scheduler succeed.
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (p, m, a) -> m.getName().equals("dequeueWork") ? queue.poll()
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return the proxy, so
        // IJobCallback.Stub.asInterface uses it in-process instead of a remote binder.
        binder.attachInterface(callback, "android.app.job.IJobCallback");
        // Only the callback binder, the job id and the extras matter here; every other argument is
        // null, zero or false.
        return new JobParameters(binder, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
    }

    /** Runs the photo job JobScheduler holds for the widget, as the system would when it is due. */
    void runPhotoJob(int id) throws Exception {
        // Photo jobs are pending under the widget's own id, so each widget has at most one.
        JobInfo job = shadowOf(jobs).getPendingJob(id);
        assertNotNull("photo job scheduled", job);
        assertEquals(WidgetPhotoJob.class.getName(), job.getService().getClassName());
        // Removes the pending entry, so later getPendingJob checks only see jobs scheduled after
        // this run.
        jobs.cancel(id);
        WidgetPhotoJob service = Robolectric.setupService(WidgetPhotoJob.class);
        // true from onStartJob means the work goes on off the main thread; the waitFor that
        // follows ends once the job reports it is finished, which the service shadow records.
        assertTrue(service.onStartJob(params(id, job.getExtras())));
        waitFor("photo job finished", () -> shadowOf(service).getIsJobFinished());
    }

    /** Runs the save job with the work enqueued so far; returns the bytes it wrote to the gallery. */
    ByteArrayOutputStream runSaveJob() throws Exception {
        // Unlike the photo job, the save job uses one fixed id and receives clicks as enqueued
        // work items, and it is left pending here.
        assertEquals(WidgetSaveJob.class.getName(), shadowOf(jobs).getPendingJob(SAVE_JOB).getService().getClassName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first insert of a test gets row 1; the stream stands in for the gallery file.
        shadowOf(ctx.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), out);
        WidgetSaveJob service = Robolectric.setupService(WidgetSaveJob.class);
        // Hands over every item recorded so far, which is why tests clear WorkRecorder.work before
        // a click they mean to run alone.
        assertTrue(service.onStartJob(params(SAVE_JOB, new PersistableBundle(), WorkRecorder.work.toArray(new JobWorkItem[0]))));
        // The job clears currentTask when it finishes, success or not.
        waitFor("save job done", () -> service.currentTask == null);
        return out;
    }


    /**
     * NATIVE graphics makes the widget bitmaps real rasters, so the pixel reads below check actual
     * drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void redrawShowsTheCameraWithItsStyleAndAnUnconfiguredWidgetOpensConfiguration() throws Exception {
        int blank = widgets.createWidget(CameraWidget.class, LAYOUT);
        assertEquals("Wybierz kamerę", ((TextView) view(blank, NAME)).getText().toString());
        Bitmap plus = bitmap(view(blank, PLAY));
        // The plus and play icons are told apart by two pixels: (6,12) is opaque in the plus and
        // clear in the play icon, and (10,8) is the reverse, as the later play assertions show.
        assertNotEquals(0, Color.alpha(plus.getPixel(6, 12)));
        assertEquals(0, Color.alpha(plus.getPixel(10, 8)));
        assertEquals(View.GONE, view(blank, SAVE).getVisibility());
        click(blank, ROOT);
        Intent config = nextStarted();
        assertEquals(WidgetConfigActivity.class.getName(), config.getComponent().getClassName());
        // The configuration activity gets the widget id, so the camera it saves belongs to this
        // widget.
        assertEquals(blank, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        int id = placed("r1", 33);
        assertEquals("success", style(id, "textColor", 0xFF112233L, "playColor", 0xFF00FF00L, "backgroundColor", 0xFF0000FFL,
                "opacity", 50, "radius", 10, "nameBackgroundColor", 0xFFFF0000L, "nameOpacity", 40, "nameRadius", 12,
                "fontSize", 18, "fontFamily", "serif").kind);
        TextView name = view(id, NAME);
        assertEquals("Brama", name.getText().toString());
        assertEquals(0xFF112233, name.getCurrentTextColor());
        assertEquals(18f, name.getTextSize(), 0.01f);
        assertEquals("serif", ((Spanned) name.getText()).getSpans(0, 5, TypefaceSpan.class)[0].getFamily());
        ImageView pill = view(id, PILL);
        // nameRadius 12 reaches the pill drawable as its level.
        assertEquals(12, pill.getDrawable().getLevel());
        // nameOpacity 40 percent becomes image alpha 40 * 255 / 100 = 102.
        assertEquals(102, pill.getImageAlpha());
        assertEquals(0xFFFF0000, ((PorterDuffColorFilter) pill.getColorFilter()).getColor());
        // the pill lies under the whole name
        View root = widgets.getViewFor(id);
        // Measured and laid out at exactly 400 x 200 so the name and pill get real sizes, and the
        // pill must match the name's width and height.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 200);
        assertTrue(name.getWidth() > 20);
        assertEquals(name.getWidth(), pill.getWidth());
        assertEquals(name.getHeight(), pill.getHeight());
        Bitmap play = bitmap(view(id, PLAY));
        assertEquals(0xFF00FF00, play.getPixel(10, 8));
        assertEquals(0, Color.alpha(play.getPixel(6, 12)));
        Bitmap bg = bitmap(view(id, BG));
        // opacity 50 on a blue background gives about half of 255 in alpha, 0x80 within tolerance,
        // while the corner at (0,0) is fully clear because of the radius.
        assertColor(0x800000FF, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        assertEquals(0, Color.alpha(bg.getPixel(0, 0)));
        assertEquals(View.GONE, view(id, SAVE).getVisibility());

        // A flat 960 x 540 JPEG written where the app reads photos, together with the photo flag,
        // makes the photo the background; at opacity 100 the centre shows its colour within the
        // JPEG tolerance.
        Bitmap picture = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF336699);
        photo(id).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo(id))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        prefs.edit().putBoolean("photo." + id, true).commit();
        assertEquals("success", style(id, "opacity", 100, "showPlay", false, "showName", false).kind);
        bg = bitmap(view(id, BG));
        assertColor(0xFF336699, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        // With both play and name hidden, the overlay that holds them is removed too.
        assertEquals(View.GONE, view(id, OVERLAY).getVisibility());
    }

    @Test
    public void aWidgetWhoseRecorderIsRemovedAsksForACameraAgain() throws Exception {
        // singleTapOpens with a tap on the name leaves a pending open; the recorder is removed
        // before it fires.
        int id = placed("r1", 36);
        assertEquals("success", style(id, "singleTapOpens", true, "photo", true, "showSaveIcon", true).kind);
        assertEquals(View.VISIBLE, view(id, SAVE).getVisibility());
        click(id, NAME);
        // Cuts the list from the second recorder on and adds the opening bracket again, so only r2
        // remains and this widget loses its camera.
        assertEquals("success", Caller.call("save", "[" + RECORDERS.substring(RECORDERS.indexOf("{\"id\":\"r2\""))).kind);
        assertEquals("Wybierz kamerę", ((TextView) view(id, NAME)).getText().toString());
        assertEquals(View.GONE, view(id, SAVE).getVisibility());
        // Moves the clock 351 ms, past the delay for a pending single tap, which then opens
        // configuration instead of the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(351));
        Intent config = nextStarted();
        assertEquals("tap pending when the recorder went", WidgetConfigActivity.class.getName(), config.getComponent().getClassName());
        click(id, ROOT);
        assertEquals(WidgetConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
    }


    @Test
    public void configurationListsFiltersAndSavesThePickedCamera() throws Exception {
        int id = widgets.createWidget(CameraWidget.class, LAYOUT);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(ctx, WidgetConfigActivity.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigActivity a = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        // Cameras load in the background; 4 is the three of r1 plus the one of r2.
        waitFor("cameras loaded", () -> a.allCameras.size() == 4);
        assertEquals("Kamery: 4 / 4", a.counter.getText().toString());
        // Search ignores case, extra spaces and Polish diacritics ("lodz" finds the name spelled
        // with ł, ó and ź), and words can match the recorder name as well as the camera name, as
        // in "ząbki WEJSCIE".
        a.search.setText("  MAGAZYN   lodz ");
        assertEquals(1, a.filteredCameras.size());
        a.search.setText("ząbki WEJSCIE");
        assertEquals("Wejście", a.filteredCameras.get(0).name);
        a.search.setText("brak takiej");
        assertEquals(0, a.filteredCameras.size());
        assertEquals("Brak pasujących kamer.", a.empty.getText().toString());
        a.search.setText("łódź");
        ListView list = find(a.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only remaining row picks channel 35 of r1, which is saved as id.<widget>
        // and channel.<widget>, and the widget is redrawn at once.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
        assertEquals("r1", prefs.getString("id." + id, null));
        assertEquals(35, prefs.getInt("channel." + id, 0));
        assertEquals("Magazyn Łódź", ((TextView) view(id, NAME)).getText().toString());
    }

    @Test
    public void configurationWithoutIdUnreadableListOrCancelLeavesTheWidgetAsItWas() throws Exception {
        // Without a widget id the activity finishes at once with RESULT_CANCELED.
        WidgetConfigActivity none = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(ctx, WidgetConfigActivity.class)).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        int id = widgets.createWidget(CameraWidget.class, LAYOUT);
        // Forty zero bytes replace the stored recorder list, which the activity then fails to read
        // and reports in its empty view.
        Files.write(new File(ctx.getFilesDir(), "recorders.enc").toPath(), new byte[40]);
        WidgetConfigActivity a = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(ctx, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        waitFor("load failure shown", () -> a.empty.getText().toString().equals("Nie można odczytać listy kamer."));
        // find returns the first Button in depth-first order, here the cancel button.
        Button cancel = find(a.getWindow().getDecorView(), Button.class);
        assertEquals("Anuluj", cancel.getText().toString());
        cancel.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancelling stores no camera for the widget.
        assertFalse(prefs.contains("id." + id));
    }

    /**
     * Depth-first, parent before children, returning the first view of the type or null when none
     * matches.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }


    @Test
    public void styleSavedThroughTheChannelComesBackAndARemovedWidgetIsAnError() throws Exception {
        int id = placed("r1", 33);
        // The colours are given without alpha and come back opaque (0x00112233 becomes
        // 0xFF112233), and opacity 170 and rectWidth 150 both come back as 100.
        Caller saved = style(id, "textColor", 0x00112233L, "backgroundColor", 0x00445566L, "opacity", 170,
                "photo", true, "rectWidth", 150, "singleTapOpens", true, "fontFamily", "serif");
        assertEquals(saved.toString(), "success", saved.kind);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) saved.value).get("photoUpdated"));
        Caller loaded = Caller.call("loadWidgets", args("widgetId", id));
        assertEquals(loaded.toString(), "success", loaded.kind);
        Map<?, ?> w = (Map<?, ?>) ((List<?>) loaded.value).get(0);
        assertEquals("Brama", w.get("camera"));
        assertEquals(0xFF112233L, w.get("textColor"));
        assertEquals(0xFF445566L, w.get("backgroundColor"));
        assertEquals(100, w.get("opacity"));
        assertEquals(100, w.get("rectWidth"));
        assertEquals(true, w.get("singleTapOpens"));
        assertEquals("serif", w.get("fontFamily"));
        assertTrue(((byte[]) w.get("photoBytes")).length > 0);
        // With includePhotos false the entry still has photoBytes, but as an empty array.
        assertEquals(0, ((byte[]) ((Map<?, ?>) ((List<?>) Caller.call("loadWidgets",
                args("widgetId", id, "includePhotos", false)).value).get(0)).get("photoBytes")).length);
        assertTrue(photo(id).delete());
        // refreshWidgetPhoto fetches the photo again and rewrites the deleted file.
        assertEquals("success", Caller.call("refreshWidgetPhoto", args("widgetId", id)).kind);
        assertTrue(photo(id).length() > 0);

        // id + 100 was never placed, so each call for it is refused and loadWidgets returns an
        // empty list.
        Caller gone = style(id + 100, "opacity", 10);
        assertEquals("error", gone.kind);
        assertEquals("Ten widżet został usunięty z pulpitu.", gone.message);
        assertEquals("error", Caller.call("refreshWidgetPhoto", args("widgetId", id + 100)).kind);
        assertEquals(0, ((List<?>) Caller.call("loadWidgets", args("widgetId", id + 100)).value).size());
    }


    @Test
    public void tapRefreshesThePhotoAndDoubleTapOpensTheCamera() throws Exception {
        int id = placed("r1", 33);
        // The photo style is off, but the photo flag in prefs is set, and that flag is what lets a
        // tap schedule a photo job.
        assertEquals("success", style(id, "photo", false, "fullScreen", true).kind);
        prefs.edit().putBoolean("photo." + id, true).commit();
        // A single tap only schedules the photo job and starts no activity.
        click(id, ROOT);
        assertNull(nextStarted());
        runPhotoJob(id);
        assertTrue(photo(id).length() > 0);
        // The saved photo keeps the fetched picture's 960-pixel width.
        assertEquals(960, BitmapFactory.decodeFile(photo(id).getPath()).getWidth());

        // Two clicks with no clock advance between them count as a double tap: the photo job is
        // cancelled and the player opens with the widget's extras, full screen included.
        click(id, ROOT);
        click(id, ROOT);
        assertNull("double tap cancels the photo", shadowOf(jobs).getPendingJob(id));
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("r1", player.getStringExtra("recorder"));
        assertEquals(33, player.getIntExtra("channel", 0));
        assertTrue(player.getBooleanExtra("widget", false));
        assertTrue(player.getBooleanExtra("widgetFullScreen", false));
    }

    @Test
    public void withSingleTapOpensTheRolesSwap() throws Exception {
        int id = placed("r1", 35);
        assertEquals("success", style(id, "singleTapOpens", true).kind);
        prefs.edit().putBoolean("photo." + id, true).commit();
        // With the roles swapped, a single tap schedules no photo and opens the player once the
        // tap delay has passed, not full screen.
        click(id, NAME);
        assertNull(shadowOf(jobs).getPendingJob(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(351));
        Intent player = nextStarted();
        assertEquals(35, player.getIntExtra("channel", 0));
        assertFalse(player.getBooleanExtra("widgetFullScreen", true));

        // A double tap on the play icon now starts nothing, even after 400 ms, and schedules the
        // photo job instead.
        click(id, PLAY);
        click(id, PLAY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(nextStarted());
        runPhotoJob(id);
        assertTrue(photo(id).length() > 0);
    }


    @Test
    public void saveIconSavesTheChannelsPictureToTheGalleryUnlessTheWidgetChanged() throws Exception {
        int id = placed("r1", 35);
        assertEquals("success", style(id, "photo", true, "showSaveIcon", true).kind);
        assertEquals(View.VISIBLE, view(id, SAVE).getVisibility());
        click(id, SAVE);
        assertEquals(1, WorkRecorder.work.size());
        ByteArrayOutputStream out = runSaveJob();
        // The bytes written to the gallery contain the marker for channel 35, the widget's camera.
        assertTrue(out.toString(StandardCharsets.ISO_8859_1).contains("hcsim ch=35 "));
        // On this SDK the picture is inserted into MediaStore with relative_path Pictures/xVMS.
        assertEquals("Pictures/xVMS", shadowOf(ctx.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("relative_path"));
        assertEquals("Zapisano zdjęcie w Pictures/xVMS", ShadowToast.getTextOfLatestToast());

        WorkRecorder.work.clear();
        click(id, SAVE);
        // Re-pinning the widget to channel 36 before the job runs makes the job write nothing, so
        // the counts stay at one insert and one toast.
        placedOn(id, "r1", 36);
        assertEquals("a changed widget cancels the save", 0, runSaveJob().size());
        assertEquals(1, shadowOf(ctx.getContentResolver()).getInsertStatements().size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutStoragePermissionTheSaveAsksFirst() throws Exception {
        int id = placed("r1", 33);
        assertEquals("success", style(id, "photo", true, "showSaveIcon", true).kind);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 predates relative_path in MediaStore, so saving takes the path that needs
        // WRITE_EXTERNAL_STORAGE; finally restores the static field so later tests keep the real
        // SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(id, SAVE);
            assertTrue(WorkRecorder.work.isEmpty());
            Intent ask = nextStarted();
            assertEquals(WidgetSavePermissionActivity.class.getName(), ask.getComponent().getClassName());
            WidgetSavePermissionActivity refused = Robolectric.buildActivity(WidgetSavePermissionActivity.class, ask).setup().get();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
            // Request code 89 with result -1, PERMISSION_DENIED, shows a toast, finishes the
            // activity and enqueues no save.
            refused.onRequestPermissionsResult(89, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
            assertEquals("Brak zgody na zapis zdjęć.", ShadowToast.getTextOfLatestToast());
            assertTrue(refused.isFinishing());
            assertTrue(WorkRecorder.work.isEmpty());
            WidgetSavePermissionActivity granted = Robolectric.buildActivity(WidgetSavePermissionActivity.class, ask).setup().get();
            shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Result 0, PERMISSION_GRANTED, enqueues the save for this widget id.
            granted.onRequestPermissionsResult(89, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
            assertEquals(1, WorkRecorder.work.size());
            assertEquals(id, WorkRecorder.work.get(0).getIntent().getIntExtra("appWidgetId", -1));
            runSaveJob();
            // On this path the picture is written as a file in public Pictures/xVMS and passed to
            // the media scanner instead of being inserted.
            File[] saved = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "xVMS").listFiles();
            assertEquals(1, saved.length);
            assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1).contains("hcsim ch=33 "));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void recorderFailuresReachTheUser() throws Exception {
        // Three recorders that fail in different ways: r1 channel 34 yields no picture, "gone"
        // points at a host where the connection fails, and "bad" has a password the save is
        // refused with, as the toasts below show.
        assertEquals("success", Caller.call("save", "[{\"id\":\"r1\",\"name\":\"Dom\",\"host\":\"127.0.0.1\",\"user\":\"admin\","
                + "\"password\":\"Test1234\",\"cameras\":[{\"channel\":34,\"name\":\"Parking\"}]},{\"id\":\"gone\",\"name\":\"X\","
                + "\"host\":\"127.0.0.9\",\"password\":\"a\",\"cameras\":[{\"channel\":1,\"name\":\"Y\"}]},{\"id\":\"bad\","
                + "\"name\":\"Z\",\"host\":\"127.0.0.1\",\"password\":\"wrong\",\"cameras\":[{\"channel\":33,\"name\":\"W\"}]}]").kind);
        int nosnap = placed("r1", 34);
        // A camera without a picture reports photoUpdated false and makes refreshWidgetPhoto fail
        // with a message.
        assertEquals(false, ((Map<?, ?>) style(nosnap, "photo", true).value).get("photoUpdated"));
        Caller refresh = Caller.call("refreshWidgetPhoto", args("widgetId", nosnap));
        assertEquals("error", refresh.kind);
        assertEquals("Nie można pobrać zdjęcia. Otwórz kamerę z widżetu i spróbuj ponownie.", refresh.message);

        String[][] cases = {{"gone", "Błąd połączenia."}, {"bad", "Nie można zapisać zdjęcia kamery."}};
        for (String[] c : cases) {
            // "gone" only has channel 1 and "bad" only channel 33.
            int id = placed(c[0], c[0].equals("gone") ? 1 : 33);
            assertEquals("success", style(id, "photo", true, "showSaveIcon", true).kind);
            WorkRecorder.work.clear();
            click(id, SAVE);
            assertEquals(0, runSaveJob().size());
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // No failed save inserts a gallery row.
        assertTrue(shadowOf(ctx.getContentResolver()).getInsertStatements().isEmpty());
    }


    @Test
    public void deleteRemovesEverySettingAndPhotoAndRestoreCopiesThem() throws Exception {
        int old = placed("r1", 36);
        // Sets many settings so restore is checked on a varied set of keys.
        assertEquals("success", style(old, "textColor", 0xFF123456L, "opacity", 33, "photo", true, "photoWake", true,
                "rectEnabled", true, "fullScreen", true, "playSize", 40).kind);
        assertTrue(photo(old).exists());
        Map<String, Object> before = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Collects the old widget's settings by setting name, e.g. "opacity.12" is stored
            // under "opacity".
            if (e.getKey().endsWith("." + old)) before.put(e.getKey().substring(0, e.getKey().lastIndexOf('.')), e.getValue());
        }
        int fresh = widgets.createWidget(CameraWidget.class, LAYOUT);
        // RESTORED pairs old ids with new ones by position, and each setting and the camera are
        // copied from old to fresh.
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED).setComponent(new ComponentName(ctx, CameraWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[]{old})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{fresh}));
        idle();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            // photoRevision is left out; it is not expected to match after restore.
            if (!e.getKey().equals("photoRevision")) {
                assertEquals(e.getKey(), e.getValue(), prefs.getAll().get(e.getKey() + "." + fresh));
            }
        }
        assertEquals("Biuro", ((TextView) view(fresh, NAME)).getText().toString());

        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(ctx, CameraWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, old));
        idle();
        // Deleting the old widget removes every key ending in its id and its photo, while the
        // fresh widget's copies remain.
        for (String key : prefs.getAll().keySet()) assertFalse(key, key.endsWith("." + old));
        assertFalse(photo(old).exists());
        assertTrue(prefs.getAll().containsKey("opacity." + fresh));
    }


    @Test
    public void screenOnRefreshesPhotosOfWidgetsThatAskForIt() throws Exception {
        int wake = placed("r1", 33);
        int quiet = placed("r1", 36);
        // wakeAvailable is false for a widget without photoWake and true for one that asks for it.
        assertEquals(false, ((Map<?, ?>) style(quiet, "photo", true).value).get("wakeAvailable"));
        assertEquals(true, ((Map<?, ?>) style(wake, "photo", true, "photoWake", true).value).get("wakeAvailable"));
        // Non-short-circuit &, so both photos are deleted even if the first delete fails.
        assertTrue(photo(wake).delete() & photo(quiet).delete());
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // SCREEN_ON refetches only the wake widget's photo; the wait also needs pendingWidgets
        // empty so the quiet check below runs after all refreshes.
        waitFor("wake photo", () -> photo(wake).exists() && WidgetPhotos.pendingWidgets.isEmpty());
        assertFalse(photo(quiet).exists());
    }

    @Test
    public void bootAndPackageReplacedScheduleTheWakeRefreshAgain() throws Exception {
        int id = placed("r1", 33);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            // Clears the registration and unregisters the receiver, ignoring the error when it was
            // not registered, so no wake receiver is active.
            ReflectionHelpers.setField(WakeSupport.INSTANCE, "registeredOn", null);
            try {
                ctx.unregisterReceiver(WakeSupport.INSTANCE);
            } catch (IllegalArgumentException notRegistered) {
            }
            prefs.edit().putBoolean("photo." + id, true).putBoolean("photoWake." + id, true).commit();
            // With no receiver registered, SCREEN_ON writes no photo.
            ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            assertFalse(photo(id).exists());
            // The boot or package-replaced broadcast registers the wake receiver again, so the
            // next SCREEN_ON brings the photo back.
            ctx.sendBroadcast(new Intent(action));
            idle();
            ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            waitFor(action, () -> photo(id).exists() && WidgetPhotos.pendingWidgets.isEmpty());
            assertTrue(photo(id).delete());
        }
    }
}
