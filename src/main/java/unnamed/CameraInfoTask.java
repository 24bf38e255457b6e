/*
 * Runs one of two jobs, chosen by classId, when invoked. For 0 it logs in to a recorder through
 * HCNetSDK using the call's argument map. It then builds a sorted set of channel numbers from the
 * IP channel configuration, or from the counts in the device info when no configuration can be
 * read, and reads the device model and each channel's name. It returns a map with a cameras list
 * and the model, and once login returns, logout runs in a finally block. For any other value it
 * resolves the font family argument and returns its family, label and file bytes. Any throwable
 * leaves invoke unwrapped through sneakyThrow.
 */
package unnamed;

import android.os.SystemClock;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICECFG_V40;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPCHANINFO;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Callback whose classId picks the job: 0 lists a device's cameras through the SDK, and any other
 * value loads the font file for the requested family.
 */
public final class CameraInfoTask implements Callback {
    public final int classId;
    /**
     * Source of every input: its arguments map for case 0, and its family argument in the other
     * branch.
     */
    public final MethodCallMessage arg;

    public CameraInfoTask(MethodCallMessage methodCallMessage, int classId) {
        this.classId = classId;
        this.arg = methodCallMessage;
    }

    @Override // unnamed.Callback
    public final Object invoke() {
        try {
            int classId = this.classId;
            MethodCallMessage arg = this.arg;
            switch (classId) {
                case 0:
                    {
                        RecorderConfigManager bridge = RecorderConfigManager.INSTANCE;
                        Object arguments = arg.arguments;
                        // getClass fails fast with NullPointerException when the call carried no
                        // arguments, before the cast to Map.
                        arguments.getClass();
                        Map map = (Map) arguments;
                        // The map is wrapped as JSON for loginDevice, and deviceInfo is passed to
                        // the same login; the channel counts below are read from deviceInfo
                        // afterwards.
                        JSONObject object = new JSONObject(map);
                        HCNetSDK sdk = bridge.getSdk();
                        NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
                        int userId = bridge.loginDevice(object, deviceInfo);
                        try {
                            TreeSet channels = new TreeSet<>();
                            // SDK fields are signed bytes in Java, so masking with 0xff reads them
                            // as 0..255; a raw byte of -1 becomes 255 instead of a negative count.
                            int analogCount = deviceInfo.byChanNum & 0xff;
                            int analogStart = deviceInfo.byStartChan & 0xff;
                            // A start of 0 is raised to 1, so analog channel numbers begin at 1 at
                            // the lowest.
                            if (analogStart < 1) {
                                analogStart = 1;
                            }
                            int ipCountLow = deviceInfo.byIPChanNum & 0xff;
                            // The IP channel count spans two bytes, high byte times 256 plus low
                            // byte; for example, high 1 and low 4 give 260.
                            int ipCount = (deviceInfo.byHighDChanNum & 0xff) * 256 + ipCountLow;
                            int ipStart = deviceInfo.byStartDChan & 0xff;
                            // When the device reports no IP start channel, IP numbering begins at
                            // 33.
                            if (ipStart <= 0) {
                                ipStart = 33;
                            }
                            // IP channels are read in groups of 64.
                            int groupCount = (ipCount + 63) / 64;
                            // The count is rounded up, so 65 channels need 2 groups, and at most
                            // 16 groups are requested.
                            if (groupCount > 16) {
                                groupCount = 16;
                            }
                            int group = 0;
                            int configRead = 0;
                            // Groups are read in order, and the first failed read ends the loop
                            // while keeping the channels found so far.
                            while (group < groupCount) {
                                NET_DVR_IPPARACFG_V40 ipConfig = new NET_DVR_IPPARACFG_V40();
                                // Each call fills a fresh ipConfig for the group index passed as
                                // its third argument.
                                if (!sdk.NET_DVR_GetDVRConfig(userId, 1062, group, ipConfig)) {
                                    break;
                                }
                                // Analog enable flags are taken only from the first group, limited
                                // to the smaller of the reported analog count and the array
                                // length.
                                if (group == 0) {
                                    int length = ipConfig.byAnalogChanEnable.length;
                                    if (analogCount <= length) {
                                        length = analogCount;
                                    }
                                    for (int i = 0; i < length; i++) {
                                        if (ipConfig.byAnalogChanEnable[i] != 0) {
                                            channels.add(analogStart + i);
                                        }
                                    }
                                }
                                int length = ipConfig.struIPChanInfo.length;
                                for (int i = 0; i < length; i++) {
                                    NET_DVR_IPCHANINFO ipchaninfo = ipConfig.struIPChanInfo[i];
                                    // A slot counts when it has a nonzero id or is enabled; its
                                    // number is group*64 + ipStart + i, so group 1, start 33 and
                                    // slot 2 give 99.
                                    if (ipchaninfo.byIPID != 0 || ipchaninfo.byEnable != 0) {
                                        channels.add(group * 64 + ipStart + i);
                                    }
                                }
                                group++;
                                // Set once any group has been read, which turns off the fallback
                                // below.
                                configRead = 1;
                            }
                            // Without channel configuration, assume every reported channel is in use.
                            if (configRead == 0) {
                                // The fallback adds every reported channel but caps the numbers at
                                // 256 analog and 512 IP.
                                if (analogCount > 256) {
                                    analogCount = 256;
                                }
                                for (int i = 0; i < analogCount; i++) {
                                    channels.add(analogStart + i);
                                }
                                if (ipCount > 512) {
                                    ipCount = 512;
                                }
                                for (int i = 0; i < ipCount; i++) {
                                    channels.add(ipStart + i);
                                }
                            }
                            // An empty set ends the call with IllegalStateException; logout still
                            // runs in the finally block.
                            if (channels.isEmpty()) {
                                throw new IllegalStateException("Brak skonfigurowanych kana\u0142\u00f3w. Dodaj numer SDK r\u0119cznie.");
                            }
                            NET_DVR_DEVICECFG_V40 deviceConfig = new NET_DVR_DEVICECFG_V40();
                            String model;
                            // The model name is best effort: a failed read gives an empty string,
                            // not an error.
                            if (sdk.NET_DVR_GetDVRConfig(userId, 1100, 0, deviceConfig)) {
                                byte[] byDevTypeName = deviceConfig.byDevTypeName;
                                byDevTypeName.getClass();
                                model = RecorderConfigManager.decodeName(byDevTypeName);
                            } else {
                                model = "";
                            }
                            // All name reads share one 10 s budget measured on the monotonic
                            // elapsedRealtime clock.
                            long deadline = SystemClock.elapsedRealtime() + 10000L;
                            int capacity = CollectionUtils.sizeOrDefault(channels);
                            ArrayList cameras = new ArrayList<>(capacity);
                            // TreeSet iteration is ascending, so the cameras list is sorted by
                            // channel number.
                            Iterator iterator = channels.iterator();
                            int failures = 0;
                            while (iterator.hasNext()) {
                                int channel = ((Number) iterator.next()).intValue();
                                // Default name, for example "Kamera 5", kept when the read is
                                // skipped or fails, or when the name trims to empty.
                                String name = "Kamera " + channel;
                                // After the deadline, or once 3 reads have failed, no more SDK
                                // name reads are made, but the remaining channels still get
                                // entries under default names.
                                if (SystemClock.elapsedRealtime() < deadline && failures < 3) {
                                    NET_DVR_PICCFG_V30 picConfig = new NET_DVR_PICCFG_V30();
                                    if (sdk.NET_DVR_GetDVRConfig(userId, 1002, channel, picConfig)) {
                                        byte[] rawName = picConfig.sChanName;
                                        rawName.getClass();
                                        // The name is a zero-terminated byte field; when no zero
                                        // byte is found, the whole array is used.
                                        int end = ArrayUtils.indexOfZero(rawName);
                                        if (end < 0) {
                                            end = rawName.length;
                                        }
                                        byte[] nameBytes = ArrayUtils.copyRange(0, rawName, end);
                                        Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
                                        String decoded = new String(nameBytes, utf8);
                                        // Fall back to windows-1250 when the name is not valid UTF-8.
                                        if (decoded.indexOf(65533, 0) >= 0) {
                                            Charset charset = Charset.forName("windows-1250");
                                            decoded = new String(nameBytes, charset);
                                        }
                                        String trimmed = TextHelpers.trim(decoded).toString();
                                        if (trimmed.length() != 0) {
                                            name = trimmed;
                                        }
                                    } else {
                                        // Only failed SDK calls count toward the limit of 3; names
                                        // that are empty after trimming do not.
                                        failures++;
                                    }
                                }
                                Pair[] pairs = new Pair[2];
                                pairs[0] = new Pair("channel", channel);
                                pairs[1] = new Pair("name", name);
                                cameras.add(MapUtils.mapOf(pairs));
                            }
                            return MapUtils.mapOf(new Pair("cameras", cameras), new Pair("model", model));
                        } finally {
                            // Logout runs on success and on every exception raised after login,
                            // including the empty-set error.
                            sdk.NET_DVR_Logout_V30(userId);
                        }
                    }
                default:
                    {
                        SystemFontFamily entry = FontFamilies.resolve((String) arg.argument("family"));
                        File file = entry.file;
                        byte[] bytes;
                        // Bytes are read only when entry.index is 0 and a file is present;
                        // otherwise an empty array goes out with the family and label.
                        if (entry.index == 0 && file != null) {
                            long length = file.length();
                            // Only files from 1 byte up to 8388608 bytes are read; empty or larger
                            // files yield an empty array.
                            if (1L <= length && length < 8388609L) {
                                FileInputStream stream = new FileInputStream(file);
                                try {
                                    // The length is read again after opening, because the file may
                                    // have changed since the check above.
                                    long fileSize = file.length();
                                    if (fileSize > Integer.MAX_VALUE) {
                                        String message = "File " + file + " is too big (" + fileSize
                                                + " bytes) to fit in memory.";
                                        throw new OutOfMemoryError(message);
                                    }
                                    int size = (int) fileSize;
                                    bytes = new byte[size];
                                    int offset = 0;
                                    int remaining = size;
                                    // read may return fewer bytes than asked for, so the loop
                                    // moves offset forward until size bytes are in or the stream
                                    // ends.
                                    while (remaining > 0) {
                                        int read = stream.read(bytes, offset, remaining);
                                        if (read < 0) {
                                            break;
                                        }
                                        remaining -= read;
                                        offset += read;
                                    }
                                    if (remaining > 0) {
                                        // The file shrank, so the array is cut to the bytes
                                        // actually read; a size of 100 with 60 read gives 60
                                        // bytes.
                                        bytes = Arrays.copyOf(bytes, offset);
                                    } else {
                                        // The file grew while reading; collect the rest as well.
                                        int read = stream.read();
                                        // One extra byte shows that the file grew; that byte and
                                        // the rest are collected in a growable buffer that starts
                                        // at 8193 bytes.
                                        if (read != -1) {
                                            ExposedByteArrayStream overflow = new ExposedByteArrayStream(8193);
                                            overflow.write(read);
                                            WidgetHelper.copyStream(stream, overflow);
                                            int total = overflow.size() + size;
                                            // A negative total means the int sum went past
                                            // Integer.MAX_VALUE.
                                            if (total < 0) {
                                                String message = "File " + file + " is too big to fit in memory.";
                                                throw new OutOfMemoryError(message);
                                            }
                                            byte[] buffer = overflow.getBuffer();
                                            bytes = Arrays.copyOf(bytes, total);
                                            // The extra bytes are appended after the first size
                                            // bytes of the enlarged array.
                                            System.arraycopy(buffer, 0, bytes, size, overflow.size());
                                        }
                                    }
                                } catch (Throwable e) {
                                    try {
                                        // The caught throwable propagates unchanged, and the
                                        // finally block hands it to closeSafely with the stream so
                                        // the stream is closed on this path too.
                                        throw e;
                                    } finally {
                                        WidgetUtil.closeSafely(stream, e);
                                    }
                                }
                                // On the normal path the stream is closed here, after the try
                                // block has completed.
                                stream.close();
                            } else {
                                bytes = new byte[0];
                            }
                        } else {
                            bytes = new byte[0];
                        }
                        // The result always has these three keys; bytes is empty when no file was
                        // read.
                        Pair[] pairs = new Pair[3];
                        pairs[0] = new Pair("family", entry.family);
                        pairs[1] = new Pair("label", entry.label);
                        pairs[2] = new Pair("bytes", bytes);
                        return MapUtils.mapOf(pairs);
                    }
            }
        } catch (Throwable throwable) {
            // The original throwable, checked ones included, is rethrown as is rather than
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause for it;
     * the RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
