/*
 * Exercises MainActivity's UI-facing calls through its method channel under Robolectric. These
 * cover starting the player and playback activities, opening widget configuration, pinning
 * widgets, the document and folder pickers, and the font picker dialog. Immediate calls go through
 * Caller.call. Picker calls go through open, which delivers the call and leaves the answer pending
 * until the test feeds a result back with receiveResult or uses the dialog. A second file pick
 * while one is pending answers BUSY, and so does a second font pick. Destroying the activity
 * cancels whatever is still open.
 */
package pl.welsano.xvms_mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.Adapter;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import launch.Caller;
import launch.StandIns;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import unnamed.MethodCallMessage;
import unnamed.SystemFontFamily;
import unnamed.WidgetHelper;

/** MainActivity's UI-facing jobs, each through the method channel it registers (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
    /**
     * Kept so the last test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    /**
     * Builds an unordered argument map from alternating keys and values; the keys must be Strings.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Delivers a call without waiting: for the pickers, whose answer comes after the user acts. */
    private static Caller open(String method, Object arguments) {
        // kind stays null until the job answers. Pickers answer only after a result comes back or
        // the dialog is used.
        Caller answer = new Caller();
        WidgetHelper.channelHandle.handler.onMethodCall(new MethodCallMessage(method, arguments), answer);
        // Runs what the handler posted to the main looper, such as starting the picker, before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private void assertAnswer(Caller c, String kind, Object value) {
        assertEquals(c.toString(), kind, c.kind);
        assertEquals(value, c.value);
    }

    /**
     * Takes the next started activity from the shadow queue and checks its class, so each call
     * consumes exactly one start.
     */
    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void unknownMethodAnswersNotImplemented() {
        // A method name the channel does not know answers notImplemented rather than an error.
        assertEquals("notImplemented", Caller.call("noSuchMethod", null).kind);
    }

    @Test
    public void playAndPlaybackStartTheirActivities() {
        // play answers success with no value once PlayerActivity has been started with the
        // recorder, channel and main extras.
        assertAnswer(Caller.call("play", args("id", "nvr1", "channel", 34, "main", true)), "success", null);
        Intent play = started(PlayerActivity.class);
        assertEquals("nvr1", play.getStringExtra("recorder"));
        assertEquals(34, play.getIntExtra("channel", -1));
        assertTrue(play.getBooleanExtra("main", false));

        // Without channel and main: channel 1, main from the "playback" preference.
        main.getSharedPreferences("playback", 0).edit().putBoolean("main", true).commit();
        // The preference is committed before the call, so play reads main as true from it.
        Caller.call("play", args("id", "nvr2"));
        play = started(PlayerActivity.class);
        assertEquals(1, play.getIntExtra("channel", -1));
        assertTrue(play.getBooleanExtra("main", false));
        // An explicit main of false overrides the stored true.
        Caller.call("play", args("id", "nvr2", "main", false));
        assertFalse(started(PlayerActivity.class).getBooleanExtra("main", true));

        assertAnswer(Caller.call("playback", args("id", "nvr1", "channel", 35)), "success", null);
        Intent playback = started(PlaybackActivity.class);
        assertEquals("nvr1", playback.getStringExtra("recorder"));
        assertEquals(35, playback.getIntExtra("channel", -1));
        // playback marks the start as coming from the camera list.
        assertTrue(playback.getBooleanExtra("fromCameraList", false));
        Caller.call("playback", args("id", "nvr2"));
        assertEquals(1, started(PlaybackActivity.class).getIntExtra("channel", -1));
    }

    @Test
    public void configureWidgetOpensConfigForPlacedWidgetOnly() {
        // Only widget 7 is bound to the CameraWidget provider.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
        widgets.bindAppWidgetId(7, new ComponentName(main, CameraWidget.class));

        assertAnswer(Caller.call("configureWidget", args("widgetId", 7)), "success", null);
        Intent intent = started(WidgetConfigActivity.class);
        assertEquals(7, intent.getIntExtra("appWidgetId", -1));
        // Building the config activity with the started intent checks that it accepts widget 7
        // instead of finishing at once.
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        assertFalse("config closed itself", config.isFinishing());

        // An id that is not placed answers code WIDGET and starts nothing. A missing widgetId gets
        // the same code.
        Caller removed = Caller.call("configureWidget", args("widgetId", 8));
        assertEquals("WIDGET", removed.code);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("WIDGET", Caller.call("configureWidget", args()).code);
    }

    @Test
    public void pinWidgetFalseWhereUnsupported_elsePinnedWidgetGetsRecorder() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
        // When pinning is unsupported the answer is success with false, not an error.
        widgets.setRequestPinAppWidgetSupported(false);
        assertAnswer(Caller.call("pinWidget", args("id", "nvr1", "channel", 36)), "success", false);

        widgets.setRequestPinAppWidgetSupported(true);
        assertAnswer(Caller.call("pinWidget", args("id", "nvr1", "channel", 36)), "success", true);
        // The pin completes on the main looper. Afterwards exactly one widget id exists, and its
        // recorder and channel are stored in widgets under id.<widgetId> and channel.<widgetId>.
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = WidgetHelper.getWidgetIds(main);
        assertEquals(1, ids.length);
        SharedPreferences prefs = main.getSharedPreferences("widgets", 0);
        assertEquals("nvr1", prefs.getString("id." + ids[0], null));
        assertEquals(36, prefs.getInt("channel." + ids[0], -1));
    }

    /**
     * Pops the next activity started for a result and checks its request code, which tells the
     * pickers apart: 40 for a file, 42 for a folder, 43 for an archive.
     */
    private ShadowActivity.IntentForResult picker(int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no picker started", request);
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /**
     * A full pick opens the call, answers the picker with RESULT_OK and the document Uri, then
     * waits up to 10 s for the answer.
     */
    private Caller pick(String method, int requestCode, Uri document) {
        Caller answer = open(method, null);
        ShadowActivity.IntentForResult request = picker(requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(document));
        return answer.await(10_000);
    }

    private Uri document(String name, String text) {
        // A content Uri whose stream yields the UTF-8 bytes of the given text. The archive test
        // uses an unregistered Uri as its unreadable document.
        Uri uri = Uri.parse("content://host.test/document/" + name);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    @Test
    public void importFileAnswersTheDocumentText_busy_cancelNull_notJsonError() {
        String list = "[{\"id\":\"r1\",\"name\":\"Dom ąę\",\"host\":\"127.0.0.1\",\"port\":8000,\"cameras\":[]}]";
        Caller answer = open("importFile", null);
        Intent request = picker(40).intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // While the file picker is pending, a second importFile and an importIvmsFolder both
        // answer BUSY.
        assertEquals("BUSY", Caller.call("importFile", null).code);
        assertEquals("BUSY", Caller.call("importIvmsFolder", null).code);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document("list.json", list)));
        // The answer is the document's text unchanged, including its non-ASCII letters.
        assertAnswer(answer.await(10_000), "success", list);

        answer = open("importFile", null);
        // Cancelling the picker answers success with null, not an error.
        shadowOf(main).receiveResult(picker(40).intent, Activity.RESULT_CANCELED, null);
        assertAnswer(answer.await(1000), "success", null);

        // A JSON object instead of an array is refused with code FILE.
        Caller bad = pick("importFile", 40, document("notes.txt", "{\"not\":\"a list\"}"));
        assertEquals(bad.toString(), "FILE", bad.code);
    }

    @Test
    public void importIvmsArchiveAnswersTheFileText_noDocumentNull_unreadableError() {
        // The archive's text comes back as is, without being parsed as a list.
        assertAnswer(pick("importIvmsArchive", 43, document("backup.xml", "<cfg>ąę</cfg>")), "success", "<cfg>ąę</cfg>");

        Caller answer = open("importIvmsArchive", null);
        // RESULT_OK with no data Uri is treated like a cancel and answers null.
        shadowOf(main).receiveResult(picker(43).intent, Activity.RESULT_OK, new Intent());
        assertAnswer(answer.await(1000), "success", null);

        // No stream is registered for this Uri, so reading it fails and the answer is FILE.
        Caller unreadable = pick("importIvmsArchive", 43, Uri.parse("content://host.test/document/gone"));
        assertEquals(unreadable.toString(), "FILE", unreadable.code);
    }

    /** A documents provider holding one folder: two files and a subfolder. */
    public static final class Folder extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and selection and always lists the same three children. Values are
         * placed by position, so they line up only if the projection asks for document id, display
         * name and MIME type in that order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"root/a.json", "a.json", "application/json"});
            c.addRow(new Object[]{"root/sub", "sub", DocumentsContract.Document.MIME_TYPE_DIR});
            c.addRow(new Object[]{"root/b.txt", "b.txt", "text/plain"});
            return c;
        }
        /**
         * The remaining provider methods are inert; this test needs only query plus the registered
         * streams.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importIvmsFolderAnswersTheFolderFiles() throws Exception {
        // Registers the provider under the authority used in the tree Uri.
        Robolectric.setupContentProvider(Folder.class, "host.folder");
        Uri tree = DocumentsContract.buildTreeDocumentUri("host.folder", "root");
        // Streams are registered under document Uris built from the tree, so these reads match
        // only when children are opened through that tree.
        for (String[] f : new String[][]{{"root/a.json", "[1]"}, {"root/b.txt", "Łódź"}}) {
            shadowOf(main.getContentResolver()).registerInputStream(DocumentsContract.buildDocumentUriUsingTree(tree, f[0]),
                    new ByteArrayInputStream(f[1].getBytes(StandardCharsets.UTF_8)));
        }
        Caller answer = pick("importIvmsFolder", 42, tree);
        assertEquals(answer.toString(), "success", answer.kind);
        JSONObject files = new JSONObject((String) answer.value);
        // Two entries come back: the subfolder row is skipped, and each file maps its display name
        // to its text.
        assertEquals(2, files.length());
        assertEquals("[1]", files.getString("a.json"));
        assertEquals("Łódź", files.getString("b.txt"));

        // This second open only checks the folder picker's intent action; its pick is left
        // pending.
        open("importIvmsFolder", null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker(42).intent.getAction());
    }

    /**
     * Polls for up to 10 s of real time, idling the main looper every 5 ms, because the dialog
     * does not appear within a single idle. It stops early if the call has already answered, so
     * the failure message can show that answer.
     */
    private AlertDialog fontDialog(Caller answer) {
        long end = System.currentTimeMillis() + 10_000;
        while (main.activeDialog == null && answer.kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { break; }
        }
        assertNotNull("no font dialog, answer: " + answer, main.activeDialog);
        assertTrue(main.activeDialog.isShowing());
        return main.activeDialog;
    }

    @Test
    public void pickWidgetFontListsFamilies_pickAnswersName_busy_cancelNull() {
        Caller answer = open("pickWidgetFont", args("family", "serif"));
        AlertDialog dialog = fontDialog(answer);
        // A second font pick while the dialog is open answers BUSY.
        assertEquals("BUSY", Caller.call("pickWidgetFont", args()).code);
        Adapter adapter = shadowOf(dialog).getAdapter();
        List<String> families = new ArrayList<>();
        // Each list item is a SystemFontFamily, and its family field is the name the pick answers
        // with.
        for (int i = 0; i < adapter.getCount(); i++) families.add(((SystemFontFamily) adapter.getItem(i)).family);
        assertTrue(families.toString(), families.containsAll(List.of("sans-serif", "serif", "monospace")));
        int monospace = families.indexOf("monospace");
        // getView must build a row for the item without failing.
        assertNotNull(adapter.getView(monospace, null, dialog.getListView()));
        // Choosing an item answers with its family, closes the dialog and clears activeDialog.
        shadowOf(dialog).clickOnItem(monospace);
        shadowOf(Looper.getMainLooper()).idle();
        assertAnswer(answer, "success", "monospace");
        assertFalse(dialog.isShowing());
        assertNull(main.activeDialog);

        answer = open("pickWidgetFont", args());
        dialog = fontDialog(answer);
        // The negative button cancels, which answers success with null.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAnswer(answer, "success", null);
        assertNull(main.activeDialog);
    }

    @Test
    public void closingMainActivityCancelsOpenPicks() {
        Caller font = open("pickWidgetFont", args());
        AlertDialog dialog = fontDialog(font);
        // A file pick opened while the font dialog is pending is accepted rather than refused with
        // BUSY, so font and file picks are tracked separately.
        Caller file = open("importFile", null);
        // Destroying the activity answers both pending picks with code CANCELLED and dismisses the
        // dialog.
        controller.pause().stop().destroy();
        assertEquals("CANCELLED", font.code);
        assertEquals("CANCELLED", file.code);
        assertFalse(dialog.isShowing());
    }
}
