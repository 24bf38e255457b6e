/*
 * Keeps the recorder list in recorders.enc as AES-GCM ciphertext under an AndroidKeyStore key that
 * getCipherKey creates on first use and caches under the class lock. loadStoredConfig returns the
 * decrypted JSON array text, and findRecorderById searches it. The same instance fronts HCNetSDK:
 * getSdk initialises it lazily under sdkLock, and releaseAll tears it down so the next getSdk
 * starts over. loginDevice takes a recorder object, logs in through that SDK, and returns the user
 * id. After reset the old key is gone, so a file written under it no longer decrypts.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;
import android.view.accessibility.AccessibilityNodeInfo;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.sun.jna.Memory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.CameraWidget;

/**
 * The recorder store (recorders.enc, encrypted with an AndroidKeyStore key) and the SDK facade, one
 * app singleton {@link #INSTANCE}. Other kinds are plain markers: the lazy sentinel and the
 * accessibility role base (kind 16).
 */
public class RecorderConfigManager {
    public static final RecorderConfigManager INSTANCE = new RecorderConfigManager(12);
    public static final RecorderConfigManager UNINITIALIZED = new RecorderConfigManager(0);
    private static final String KEY_ALIAS = "xvms_recorders";
    /**
     * Cached key, read and written only while holding the RecorderConfigManager.class lock.
     */
    private static Key cipherKey;
    public final int kind;
    private final Object sdkLock = new Object();
    private HCNetSDK sdk;

    public RecorderConfigManager(int kind) {
        this.kind = kind;
    }

    /**
     * Empty hook, kept for the accessibility role kind.
     */
    public void onAccessibilityNode(AccessibilityNodeInfo accessibilityNodeInfo, AccessibilityCallback accessibilityCallback) {
    }

    /**
     * AtomicFile keeps a ".bak" copy while a write is in progress and restores it in openRead,
     * which is why readers also look for that backup.
     */
    private static AtomicFile storeFile(Context context) {
        return new AtomicFile(new File(context.getFilesDir(), "recorders.enc"));
    }

    public static synchronized Key getCipherKey() {
        try {
            if (cipherKey == null) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore must be loaded, with a null parameter, before entries can be
                // read or deleted.
                keyStore.load(null);
                Key key = keyStore.getKey(KEY_ALIAS, null);
                if (key == null) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    // Key pinned to AES-256 in GCM mode without padding, usable for both
                    // directions; loadStoredConfig must use the same transformation.
                    generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setKeySize(256).build());
                    key = generator.generateKey();
                }
                cipherKey = key;
            }
            return cipherKey;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** The stored list as JSON array text, "[]" when nothing is stored. Readers take no lock. */
    public String loadStoredConfig(Context context) {
        AtomicFile file = storeFile(context);
        // A leftover backup alone still counts as stored data, since openRead will restore it.
        if (!file.getBaseFile().exists() && !new File(file.getBaseFile().getPath() + ".bak").exists()) {
            return "[]";
        }
        try (FileInputStream in = file.openRead()) {
            // File layout: 12-byte IV, then ciphertext ending in a 16-byte GCM tag, so 28 bytes is
            // the minimum, i.e. empty plaintext. Reading one byte past the 4 MiB plus 28 limit
            // detects an oversized file without loading all of it.
            byte[] data = in.readNBytes(4194304 + 28 + 1);
            if (data.length > 4194304 + 28 || data.length < 28) {
                throw new IllegalStateException("Nieprawid\u0142owy plik konfiguracji.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from the first 12 bytes and the tag length is 128 bits, matching
            // that layout.
            cipher.init(Cipher.DECRYPT_MODE, getCipherKey(), new GCMParameterSpec(128, data, 0, 12));
            // doFinal checks the tag; a changed file or a different key throws, and the exception
            // is rethrown unchanged.
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public JSONObject findRecorderById(Context context, String id) {
        JSONArray recorders;
        try {
            recorders = new JSONArray(loadStoredConfig(context));
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        // Entries that are not objects are skipped, and the first object whose id matches wins;
        // null means no match.
        for (int i = 0; i < recorders.length(); i++) {
            JSONObject recorder = recorders.optJSONObject(i);
            if (recorder != null && recorder.optString("id").equals(id)) {
                return recorder;
            }
        }
        return null;
    }

    public void clearStoredConfig(Context context) {
        AtomicFile file = storeFile(context);
        // AtomicFile.delete removes both the file and its backup. A base file still present
        // afterwards is reported as an error.
        file.delete();
        if (file.getBaseFile().exists()) {
            throw new IllegalStateException("Nie mo\u017cna wyczy\u015bci\u0107 ustawie\u0144.");
        }
    }

    /** Drops the keystore key, so the next save creates a fresh one. */
    public void reset(Context context) {
        // Holds the same lock as getCipherKey, so no caller can cache the key being deleted
        // between clearing the field and removing the entry.
        synchronized (RecorderConfigManager.class) {
            cipherKey = null;
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(KEY_ALIAS);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
    }

    public void restoreWidgetProvider(Context context) {
        // State 0 returns the widget provider to its manifest default, and flag 1 keeps the app
        // process running. commit then removes the reset marker synchronously.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CameraWidget.class), 0, 1);
        context.getSharedPreferences("maintenance", Context.MODE_PRIVATE).edit().remove("providerReset").commit();
    }

    public HCNetSDK getSdk() {
        synchronized (sdkLock) {
            // Init runs at most once per live SDK. A failed init leaves sdk null, so the next call
            // tries again and reports the SDK's last error code.
            if (sdk == null) {
                HCNetSDK instance = HCNetSDK.getInstance();
                if (!instance.NET_DVR_Init()) {
                    throw sdkError(instance, "Inicjalizacja SDK");
                }
                sdk = instance;
            }
            return sdk;
        }
    }

    /** Stops every stream and login of the SDK; the next {@link #getSdk()} initialises it again. */
    public void releaseAll() {
        synchronized (sdkLock) {
            if (sdk != null) {
                sdk.NET_DVR_Cleanup();
                sdk = null;
            }
        }
    }

    /** Logs in through NET_DVR_Login_V40 and fills the V30 head of the device info; returns the user id. */
    public int loginDevice(JSONObject recorder, NET_DVR_DEVICEINFO_V30 deviceInfo) {
        String host = recorder.optString("host");
        // The port falls back to 8000 when the recorder object has none.
        int port = recorder.optInt("port", 8000);
        HCNetSDK sdk = getSdk();
        byte[] info = new byte[512];
        Memory loginInfo = new Memory(512);
        Memory device = new Memory(512);
        int userId;
        try {
            // The 512-byte login block gets host, user (default "admin") and password at offsets
            // 0, 132 and 196, with the port as a short at offset 130 below.
            WidgetUtil.putCredentials(info, host, 0, 129);
            WidgetUtil.putCredentials(info, recorder.optString("user", "admin"), 132, 64);
            WidgetUtil.putCredentials(info, recorder.optString("password"), 196, 64);
            loginInfo.write(0L, info, 0, info.length);
            loginInfo.setShort(130L, (short) port);
            device.clear();
            userId = HikvisionPlayer.sdk().NET_DVR_Login_V40(loginInfo, device);
            // Only the first 80 bytes of the returned device block are read, and five V30 fields
            // are copied from fixed offsets.
            byte[] head = device.getByteArray(0L, 80);
            deviceInfo.byChanNum = head[52];
            deviceInfo.byStartChan = head[53];
            deviceInfo.byIPChanNum = head[55];
            deviceInfo.byStartDChan = head[66];
            deviceInfo.byHighDChanNum = head[68];
        } finally {
            // Runs even when login throws, so the credentials are wiped from both the Java array
            // and the native buffers.
            Arrays.fill(info, (byte) 0);
            loginInfo.clear();
            device.clear();
        }
        // A negative user id means failure. The exception carries the SDK's last error code.
        if (userId < 0) {
            throw sdkError(sdk, "Logowanie do rejestratora");
        }
        return userId;
    }

    public static IllegalStateWithCode sdkError(HCNetSDK sdk, String what) {
        int code = sdk.NET_DVR_GetLastError();
        // For example, what "Logowanie do rejestratora" with code 7 gives the message "Logowanie
        // do rejestratora (kod 7)".
        return new IllegalStateWithCode(code, what + " (kod " + code + ")");
    }

    /**
     * Decodes a NUL-terminated SDK name: up to the first zero byte, or the whole array if it has
     * none. It uses UTF-8 unless that yields a replacement character U+FFFD (65533), in which case
     * it falls back to windows-1250, and then trims.
     */
    public static String decodeName(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        String decoded = new String(bytes, 0, end, StandardCharsets.UTF_8);
        if (decoded.indexOf(65533) >= 0) {
            decoded = new String(bytes, 0, end, Charset.forName("windows-1250"));
        }
        return decoded.trim();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
