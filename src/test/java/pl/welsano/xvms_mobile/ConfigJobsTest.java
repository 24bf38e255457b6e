/*
 * Drives MainActivity's configuration calls through Caller.call and checks both the answers and
 * their effects on files and preferences. Each test starts StandIns and sets up a fresh activity.
 * tearDown removes any fonts a test laid and stops StandIns, so no test sees another's state. ok
 * and assertError check an answer's kind, and map builds the argument maps and the expected ones.
 */
package pl.welsano.xvms_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import launch.Caller;
import launch.DeviceFonts;
import launch.StandIns;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.FontFamilies;
import unnamed.FontLoaderSupplier;
import unnamed.MethodCallMessage;
import unnamed.RecorderConfigManager;
import unnamed.WidgetHelper;

/** The configuration jobs of MainActivity's channel: settings, the recorder store, probe, discover, fonts. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
    /**
     * Serialized recorder list used as the stored payload; the test checks that its password text
     * is absent from the encrypted file.
     */
    private static final String RECORDERS = "[{\"id\":\"r1\",\"name\":\"Biuro\",\"host\":\"127.0.0.1\",\"port\":8000,"
            + "\"user\":\"admin\",\"password\":\"Test1234\",\"cameras\":[{\"channel\":33,\"name\":\"Brama\"}]}]";
    private MainActivity main;
    /**
     * One instance per test; tearDown asks it whether any font files were laid, so it removes them
     * and reloads fonts only when a test provided some.
     */
    private final DeviceFonts fonts = new DeviceFonts();

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built and stopped last in tearDown, so it brackets the
        // whole test.
        StandIns.start();
        // setup() takes the activity through create, start and resume, so the channel MainActivity
        // registers is in place before any call.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Runs only when the test provided fonts. The files are removed and the cached font list
        // is reset, so later tests read the device fonts again.
        if (fonts.laid()) {
            fonts.remove();
            resetFontList();
        }
        StandIns.stop();
    }

    /**
     * Fails with the whole answer as the message unless the call succeeded, then hands back its
     * value for further checks.
     */
    private static Object ok(Caller answer) {
        assertEquals(answer.toString(), "success", answer.kind);
        return answer.value;
    }

    private static void assertError(Caller answer) {
        assertEquals(answer.toString(), "error", answer.kind);
    }

    /**
     * Pairs up alternating keys and values. Keys must be Strings, and an odd count fails with an
     * index error on the last key. LinkedHashMap keeps the given order, though Map equality
     * ignores order.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void settingsAndSortAreSavedAndUnknownValuesChangeNothing() {
        // Defaults before anything is saved: both quality flags off, preload on, slide transition
        // and original sort.
        assertEquals(map("main", false, "vca", false, "preload", true, "transition", "slide", "accent", 4284277426L,
                "sort", "original"), ok(Caller.call("loadSettings", null)));
        // Accent 0x40112233 is saved with an alpha byte of 0x40 and reads back below as
        // 0xFF112233. The alpha is made opaque while the colour bytes are kept.
        ok(Caller.call("saveSettings", map("main", true, "vca", true, "accent", 0x40112233L, "preload", false, "transition", "cube")));
        ok(Caller.call("saveRecorderSort", map("sort", "nameDesc")));
        Map<String, Object> saved = map("main", true, "vca", true, "preload", false, "transition", "cube", "accent", 0xFF112233L,
                "sort", "nameDesc");
        // Settings and sort are saved by separate calls but come back together in one loadSettings
        // map.
        assertEquals(saved, ok(Caller.call("loadSettings", null)));

        // An unknown transition or sort value is an error. The equal map afterwards shows the
        // refused call wrote nothing, not even its main and vca values.
        assertError(Caller.call("saveSettings", map("main", false, "vca", false, "preload", true, "transition", "spin")));
        assertError(Caller.call("saveRecorderSort", map("sort", "random")));
        assertEquals(saved, ok(Caller.call("loadSettings", null)));

        // Left out: accent, preload and transition keep what is stored, main and vca go off.
        ok(Caller.call("saveSettings", map("vca", true)));
        // Only main differs from the previous state, since vca was given true again.
        saved.put("main", false);
        assertEquals(saved, ok(Caller.call("loadSettings", null)));
        // A stored preload of true is kept as well.
        ok(Caller.call("saveSettings", map("preload", true)));
        // This second save omits preload, and it is this save that must leave the stored true
        // alone.
        ok(Caller.call("saveSettings", map("vca", true)));
        assertEquals(true, ((Map<?, ?>) ok(Caller.call("loadSettings", null))).get("preload"));
    }

    @Test
    public void savedListComesBackEncryptedAndAnImportTransferIsReadThenDeleted() throws Exception {
        // save takes the list as a JSON string. load answers a map holding that same string and
        // the importTransfer flag.
        ok(Caller.call("save", RECORDERS));
        assertEquals(map("recorders", RECORDERS, "importTransfer", false), ok(Caller.call("load", null)));
        byte[] stored = Files.readAllBytes(new File(main.getFilesDir(), "recorders.enc").toPath());
        // For this list the file is the UTF-8 length plus 28 bytes. Read byte for byte as
        // ISO-8859-1, it must not contain the password text.
        assertEquals(RECORDERS.getBytes(StandardCharsets.UTF_8).length + 28, stored.length);
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("Test1234"));

        // What is not a JSON array is refused and leaves the stored list alone.
        assertError(Caller.call("save", "{\"id\":\"r2\"}"));
        // The refused object left the earlier list in place.
        assertEquals(RECORDERS, ((Map<?, ?>) ok(Caller.call("load", null))).get("recorders"));

        String imported = "[{\"id\":\"i1\",\"name\":\"Nowy\",\"host\":\"127.0.0.2\",\"port\":8001,\"user\":\"admin\","
                + "\"password\":\"Drugie#Haslo2\",\"cameras\":[]}]";
        // The import file lives in the app's external files directory under this fixed name.
        File importFile = new File(main.getExternalFilesDir(null), "xvms-import.json");
        Files.write(importFile.toPath(), imported.getBytes(StandardCharsets.UTF_8));
        // Without the launch extra the import file is not looked at.
        assertEquals(RECORDERS, ((Map<?, ?>) ok(Caller.call("load", null))).get("recorders"));
        // This extra on the activity's own launch intent makes load read the import file and
        // report importTransfer true.
        main.getIntent().putExtra("importTransfer", true);
        assertEquals(map("recorders", imported, "importTransfer", true), ok(Caller.call("load", null)));
        // Completing the transfer deletes the import file. The next load reads the encrypted store
        // again and reports importTransfer false, although the test never removes the extra.
        ok(Caller.call("completeImportTransfer", null));
        assertFalse(importFile.exists());
        assertEquals(map("recorders", RECORDERS, "importTransfer", false), ok(Caller.call("load", null)));

        // An import file that is not a JSON array is an error, not an empty list.
        Files.write(importFile.toPath(), "{\"id\":\"i1\"}".getBytes(StandardCharsets.UTF_8));
        // The extra is set again so that load reads the malformed file rather than the store.
        main.getIntent().putExtra("importTransfer", true);
        assertError(Caller.call("load", null));
    }

    @Test
    public void clearConfigurationRemovesListPreferencesAndPhotos() throws Exception {
        ok(Caller.call("save", RECORDERS));
        // Writes a key into each preference file that clearConfiguration must empty; the key name
        // itself does not matter to the check.
        for (String name : new String[] {"playback", "floating", "widgets"}) {
            main.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt("x.7", 1).commit();
        }
        // A photo file in widget-photos, which clearing must delete along with the directory's
        // contents.
        File photos = new File(main.getFilesDir(), "widget-photos");
        assertTrue(photos.mkdirs());
        File photo = new File(photos, "7.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        File importFile = new File(main.getExternalFilesDir(null), "xvms-import.json");
        Files.write(importFile.toPath(), RECORDERS.getBytes(StandardCharsets.UTF_8));

        // No widget is bound in this test, so none remain after clearing.
        assertEquals(map("remainingWidgets", 0), ok(Caller.call("clearConfiguration", null)));
        // Afterwards the store reads as an empty JSON array, not as an error.
        assertEquals("[]", ((Map<?, ?>) ok(Caller.call("load", null))).get("recorders"));
        for (String name : new String[] {"playback", "floating", "widgets"}) {
            assertTrue(name, main.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().isEmpty());
        }
        assertFalse(photo.exists());
        assertFalse(importFile.exists());
        // A fresh key comes with the next save.
        ok(Caller.call("save", RECORDERS));
        assertEquals(RECORDERS, ((Map<?, ?>) ok(Caller.call("load", null))).get("recorders"));
    }

    @Test
    public void clearConfigurationRecoversAnUnreadableStoreAndRestoresTheWidgetProvider() throws Exception {
        // A store whose key is gone (restored from a backup on another device) cannot be read.
        Files.write(new File(main.getFilesDir(), "recorders.enc").toPath(), new byte[64]);
        // 64 bytes the app cannot decrypt make load fail before anything is cleared.
        assertError(Caller.call("load", null));
        ComponentName provider = new ComponentName(main, CameraWidget.class);
        // Binds widget 7 to CameraWidget so that clearConfiguration has a placed widget to wait
        // on.
        shadowOf(AppWidgetManager.getInstance(main)).bindAppWidgetId(7, provider);

        // The widget stays on the stand-in home screen, so the wait for it runs out.
        assertEquals(map("remainingWidgets", 1), ok(Caller.call("clearConfiguration", null)));
        // After the wait the provider's enabled state is back to default and no providerReset
        // marker is left in maintenance, so the provider is not left disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, main.getPackageManager().getComponentEnabledSetting(provider));
        assertFalse(main.getSharedPreferences("maintenance", Context.MODE_PRIVATE).contains("providerReset"));
        // Clearing also replaces the unreadable store, so load now succeeds with an empty list.
        assertEquals("[]", ((Map<?, ?>) ok(Caller.call("load", null))).get("recorders"));
    }

    @Test
    public void probeListsChannelsAndModelAndReportsTheSdkCode() {
        // Each probed camera is a map of channel and name, listed in channel order next to the
        // recorder's model.
        assertEquals(map("cameras", List.of(map("channel", 33, "name", "Brama"), map("channel", 34, "name", "Parking"),
                        map("channel", 35, "name", "Magazyn Łódź"), map("channel", 36, "name", "Biuro")), "model", "DS-7608NI-K2"),
                ok(Caller.call("probe", map("host", "127.0.0.1", "port", 8000, "user", "admin", "password", "Test1234"))));
        // Analog channels and names in windows-1250.
        assertEquals(map("cameras", List.of(map("channel", 1, "name", "Wejście"), map("channel", 2, "name", "Garaż"),
                        map("channel", 33, "name", "Ogród")), "model", "DS-7104NI-Q1"),
                ok(Caller.call("probe", map("host", "127.0.0.2", "port", 8000, "user", "admin", "password", "Drugie#Haslo2"))));

        // A wrong password is an error whose message carries SDK code 1; the wrong port below
        // gives code 7.
        Caller wrong = Caller.call("probe", map("host", "127.0.0.1", "port", 8000, "user", "admin", "password", "zle"));
        assertError(wrong);
        assertTrue(wrong.message, wrong.message.contains("kod 1)"));
        Caller wrongPort = Caller.call("probe", map("host", "127.0.0.1", "port", 8001, "user", "admin", "password", "Test1234"));
        assertError(wrongPort);
        assertTrue(wrongPort.message, wrongPort.message.contains("kod 7)"));
        // What does not fit the SDK's login fields is refused before the SDK is asked.
        Caller tooLong = Caller.call("probe", map("host", "127.0.0.1", "port", 8000, "user", "admin", "password", "x".repeat(64)));
        assertError(tooLong);
        assertTrue(tooLong.message, tooLong.message.contains("limit SDK"));
    }

    @Test
    public void discoverReportsEachRecorderOnceAndDropsBadReplies() throws Exception {
        // Called directly on the channel handler instead of through Caller.call, so the test can
        // keep sending replies while the answer is pending.
        Caller answer = new Caller();
        WidgetHelper.channelHandle.handler.onMethodCall(new MethodCallMessage("discover", null), answer);
        // The multicast group the replies go to, on port 37020, where discovery listens.
        InetAddress group = InetAddress.getByName("239.255.255.250");
        String[] bad = {
            "<?xml version=\"1.0\"?><!DOCTYPE ProbeMatch><ProbeMatch><DeviceDescription>Zly</DeviceDescription>"
                    + "<IPv4Address>127.0.0.9</IPv4Address></ProbeMatch>",
            "<ProbeMatch><DeviceDescription>Obcy</DeviceDescription><IPv4Address>host.invalid</IPv4Address></ProbeMatch>",
            "<ProbeMatch><DeviceDescription> </DeviceDescription><IPv4Address> 127.0.0.8 </IPv4Address></ProbeMatch>"};
        try (MulticastSocket out = new MulticastSocket()) {
            // The app's 3 s listen runs on the paused clock: move it on while replies go out.
            for (int i = 0; i < 100 && answer.kind == null; i++) {
                for (String reply : bad) {
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    out.send(new DatagramPacket(data, data.length, group, 37020));
                }
                // Waits 100 ms of real time after each burst, then moves the main looper's clock
                // forward by the same amount.
                answer.await(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        List<?> found = (List<?>) ok(answer);
        // Replies are sent many times over, yet only three entries come back, so each host is
        // listed once. HashSet compares the entries without regard to order.
        assertEquals(found.toString(), 3, found.size());
        assertEquals(new HashSet<>(List.of(map("host", "127.0.0.1", "model", "DS-7608NI-K2"),
                map("host", "127.0.0.2", "model", "DS-7104NI-Q1"), map("host", "127.0.0.8", "model", "Hikvision"))), new HashSet<>(found));
    }

    @Test
    public void widgetFontDataGivesTheFamilysFontFile() throws Exception {
        // As on a device: the font configuration in /system/etc and the font files in /system/fonts.
        fonts.provide("fonts.xml");
        // The medium file's bytes are kept to compare with what widgetFontData returns.
        byte[] medium = fonts.provide("Roboto-Medium.ttf");
        fonts.provide("Roboto-Regular.ttf");
        // Without this reset, the list cached earlier in the process would not include the files
        // just provided.
        resetFontList();

        // The answer maps the resolved family, a display label and the raw bytes of that family's
        // font file.
        Map<?, ?> font = (Map<?, ?>) ok(Caller.call("widgetFontData", map("family", "sans-serif-medium")));
        assertEquals("sans-serif-medium", font.get("family"));
        assertEquals("Roboto Medium (sans-serif-medium)", font.get("label"));
        assertArrayEquals(medium, (byte[]) font.get("bytes"));
        // An unknown family falls back to sans-serif-medium.
        assertEquals("sans-serif-medium", ((Map<?, ?>) ok(Caller.call("widgetFontData", map("family", "no-such")))).get("family"));
    }

    /** The font list is read once per process; a test that changes the files reads it again. */
    private static void resetFontList() {
        // A new FontLoaderSupplier is set and the value goes back to the UNINITIALIZED marker,
        // which returns the registry to its unread state.
        FontFamilies.registry.initializer = new FontLoaderSupplier(7);
        FontFamilies.registry.value = RecorderConfigManager.UNINITIALIZED;
    }
}
