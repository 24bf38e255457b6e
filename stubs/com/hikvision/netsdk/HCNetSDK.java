// Stand-in for the Hikvision Android netsdk (com.hikvision.netsdk.HCNetSDK): answers from the simulated
// recorders of SimRecorder (settings file named by the system property hcnetsdk.sim). It also answers the
// functions of the stand-in libhcnetsdk.so / libPlayCtrl.so (stubs/native/hcsim.c, bound in SimNative), so
// all device state lives in this one object.
package com.hikvision.netsdk;

import android.view.SurfaceHolder;
import com.sun.jna.Pointer;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HCNetSDK {
    private static HCNetSDK instance;

    private static final class Play {
        SimRecorder.Device device;
        SimRecorder.Channel channel;
        int login;
        boolean live;
        int stream;
        Object view;
        int port;
        List<SimRecorder.Span> segments;
        long total;
        boolean started;
        boolean paused;
        int speed;
        double media;
        long shown;
        long anchor;
        boolean vca;
    }

    private static final class Find {
        int login;
        boolean events;
        boolean polled;
        int next;
        List<SimRecorder.Span> items;
    }

    private final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> 0);
    private boolean initialized;
    private final Map<Integer, SimRecorder.Device> logins = new HashMap<>();
    private final Map<Integer, Play> plays = new HashMap<>();
    private final Map<Integer, Find> finds = new HashMap<>();

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public boolean NET_DVR_Init() {
        synchronized (this) {
            initialized = true;
        }
        SimNative.bind(this);
        return true;
    }

    public synchronized boolean NET_DVR_Cleanup() {
        logins.clear();
        plays.clear();
        finds.clear();
        initialized = false;
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError.get();
    }

    private boolean fail(int code) {
        lastError.set(code);
        return false;
    }

    private int error(int code) {
        lastError.set(code);
        return -1;
    }

    private static long clock() {
        try {
            return android.os.SystemClock.elapsedRealtime();
        } catch (LinkageError | RuntimeException e) {
            return System.nanoTime() / 1000000L;
        }
    }

    private static int free(Iterable<Integer> used) {
        List<Integer> list = new ArrayList<>();
        used.forEach(list::add);
        int id = 0;
        while (list.contains(id)) {
            id++;
        }
        return id;
    }

    private SimRecorder.Device device(int user) {
        SimRecorder.Device device = initialized ? logins.get(user) : null;
        if (device == null) {
            fail(initialized ? 17 : 3);
        }
        return device;
    }

    private SimRecorder.Channel channel(SimRecorder.Device device, int channel) {
        SimRecorder.Channel c = device == null ? null : device.channels.get(channel);
        if (device != null && c == null) {
            fail(4);
        }
        return c;
    }

    private Play play(int handle, boolean live) {
        Play play = initialized ? plays.get(handle) : null;
        if (play == null || play.live != live) {
            fail(initialized ? 17 : 3);
            return null;
        }
        settle(play);
        return play;
    }

    private Play port(int port) {
        for (Play play : plays.values()) {
            if (play.port == port) {
                settle(play);
                return play;
            }
        }
        fail(initialized ? 17 : 3);
        return null;
    }

    private static void settle(Play play) {
        long now = clock();
        long elapsed = Math.max(0, now - play.anchor);
        play.anchor = now;
        boolean running = play.live || play.started && !play.paused;
        if (running && play.view != null) {
            play.shown += elapsed;
        }
        if (!play.live && running) {
            play.media = Math.min(play.total, play.media + elapsed * Math.pow(2, play.speed));
        }
    }

    private static LocalDateTime osd(Play play) {
        double media = play.media;
        for (SimRecorder.Span segment : play.segments) {
            long length = Duration.between(segment.start, segment.end).toMillis();
            if (media < length) {
                return segment.start.plusSeconds((long) media / 1000);
            }
            media -= length;
        }
        return play.segments.get(play.segments.size() - 1).end;
    }

    private static LocalDateTime time(NET_DVR_TIME t) {
        return LocalDateTime.of(t.dwYear, t.dwMonth, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
    }

    private static void put(NET_DVR_TIME t, LocalDateTime v) {
        t.dwYear = v.getYear();
        t.dwMonth = v.getMonthValue();
        t.dwDay = v.getDayOfMonth();
        t.dwHour = v.getHour();
        t.dwMinute = v.getMinute();
        t.dwSecond = v.getSecond();
    }

    public synchronized boolean NET_DVR_Logout_V30(int user) {
        if (device(user) == null) {
            return false;
        }
        logins.remove(user);
        plays.values().removeIf(play -> play.login == user);
        finds.values().removeIf(find -> find.login == user);
        return true;
    }

    public synchronized boolean NET_DVR_GetDVRConfig(int user, int command, int channel, NET_DVR_CONFIG out) {
        SimRecorder.Device d = device(user);
        if (d == null) {
            return false;
        }
        if (command == 1062 && out instanceof NET_DVR_IPPARACFG_V40) {
            NET_DVR_IPPARACFG_V40 config = (NET_DVR_IPPARACFG_V40) out;
            if (channel < 0 || channel > 0 && channel * 64 >= d.ipCount) {
                return fail(17);
            }
            for (int i = 0; channel == 0 && i < Math.min(64, d.analog); i++) {
                config.byAnalogChanEnable[i] = (byte) (d.channels.containsKey(1 + i) ? 1 : 0);
            }
            int id = 0;
            for (int number : d.channels.keySet()) {
                int slot = number - d.ipStart;
                if (slot >= 0 && slot < d.ipCount) {
                    id++;
                    if (slot / 64 == channel) {
                        config.struIPChanInfo[slot % 64].byIPID = (byte) id;
                        config.struIPChanInfo[slot % 64].byEnable = 1;
                    }
                }
            }
            return true;
        }
        if (command == 1100 && out instanceof NET_DVR_DEVICECFG_V40) {
            byte[] name = d.model.getBytes(Charset.forName("UTF-8"));
            byte[] field = ((NET_DVR_DEVICECFG_V40) out).byDevTypeName;
            System.arraycopy(name, 0, field, 0, Math.min(name.length, field.length));
            return true;
        }
        if (command == 1002 && out instanceof NET_DVR_PICCFG_V30) {
            SimRecorder.Channel c = channel(d, channel);
            if (c == null) {
                return false;
            }
            String name = c.name;
            byte[] field = ((NET_DVR_PICCFG_V30) out).sChanName;
            byte[] bytes = name.getBytes(Charset.forName(d.charset));
            while (bytes.length > field.length) {
                name = name.substring(0, name.length() - 1);
                bytes = name.getBytes(Charset.forName(d.charset));
            }
            System.arraycopy(bytes, 0, field, 0, bytes.length);
            return true;
        }
        return fail(command == 1062 || command == 1100 || command == 1002 ? 17 : 23);
    }

    /**
     * The real SDK fetches a snapshot from the device; here SimRecorder.picture draws the JPEG at
     * the main-stream size for the current time, using only the quality field of para, and a
     * channel without snap support fails.
     */
    public boolean NET_DVR_CaptureJPEGPicture(int user, int channel, NET_DVR_JPEGPARA para, String path) {
        SimRecorder.Device d;
        synchronized (this) {
            d = device(user);
            SimRecorder.Channel c = channel(d, channel);
            if (c == null) {
                return false;
            }
            if (!c.snap) {
                return fail(23);
            }
        }
        int[] size = d.streams[0];
        byte[] jpeg = SimRecorder.picture(channel, LocalDateTime.now(), 0, size[0], size[1], false, para.wPicQuality, false);
        try {
            Files.write(new File(path).toPath(), jpeg);
            return true;
        } catch (Exception e) {
            return fail(34);
        }
    }

    /**
     * The callback is never called and no video is decoded, unlike the real SDK, which passes
     * stream data to it; the play only records the view and a clock anchor, from which settle
     * later derives the shown time.
     */
    public synchronized int NET_DVR_RealPlay_V40(int user, NET_DVR_PREVIEWINFO info, RealPlayCallBack callback) {
        SimRecorder.Device d = device(user);
        SimRecorder.Channel c = channel(d, info.lChannel);
        if (c == null) {
            return -1;
        }
        if (info.dwStreamType == 0 ? !c.main : info.dwStreamType != 1 || !c.sub) {
            return error(23);
        }
        Play play = new Play();
        play.device = d;
        play.channel = c;
        play.login = user;
        play.live = true;
        play.stream = info.dwStreamType;
        play.view = info.hHwnd;
        play.anchor = clock();
        List<Integer> ports = new ArrayList<>();
        plays.values().forEach(p -> ports.add(p.port));
        play.port = free(ports);
        int handle = free(plays.keySet());
        plays.put(handle, play);
        return handle;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int handle) {
        return play(handle, true) != null ? plays.remove(handle) != null : false;
    }

    public synchronized int NET_DVR_RealPlaySurfaceChanged(int handle, int region, SurfaceHolder holder) {
        Play play = play(handle, true);
        if (play == null) {
            return -1;
        }
        play.view = holder;
        return 0;
    }

    /**
     * Only checks the login and channel; the real SDK asks the device for a key frame.
     */
    public synchronized boolean NET_DVR_MakeKeyFrame(int user, int channel) {
        return channel(device(user), channel) != null;
    }

    public synchronized boolean NET_DVR_MakeKeyFrameSub(int user, int channel) {
        return channel(device(user), channel) != null;
    }

    public synchronized int NET_DVR_PlayBackByTime_V40(int user, NET_DVR_VOD_PARA para) {
        SimRecorder.Device d = device(user);
        SimRecorder.Channel c = channel(d, para.struIDInfo.dwChannel);
        if (c == null) {
            return -1;
        }
        LocalDateTime begin;
        LocalDateTime end;
        try {
            begin = time(para.struBeginTime);
            end = time(para.struEndTime);
        } catch (RuntimeException e) {
            return error(17);
        }
        List<SimRecorder.Span> segments = new ArrayList<>();
        long total = 0;
        for (SimRecorder.Span r : c.recordings) {
            LocalDateTime from = r.start.isAfter(begin) ? r.start : begin;
            LocalDateTime to = r.end.isBefore(end) ? r.end : end;
            if (!to.isAfter(from)) {
                continue;
            }
            SimRecorder.Span last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
            if (last != null && !from.isAfter(last.end)) {
                if (to.isAfter(last.end)) {
                    total += Duration.between(last.end, to).toMillis();
                    segments.set(segments.size() - 1, new SimRecorder.Span(last.start, to, 0, -1));
                }
                continue;
            }
            segments.add(new SimRecorder.Span(from, to, 0, -1));
            total += Duration.between(from, to).toMillis();
        }
        if (segments.isEmpty()) {
            return error(33);
        }
        Play play = new Play();
        play.device = d;
        play.channel = c;
        play.login = user;
        play.stream = para.byStreamType;
        play.view = para.hWnd;
        play.segments = segments;
        play.total = total;
        play.anchor = clock();
        List<Integer> ports = new ArrayList<>();
        plays.values().forEach(p -> ports.add(p.port));
        play.port = free(ports);
        int handle = free(plays.keySet());
        plays.put(handle, play);
        return handle;
    }

    /**
     * Unlike the real SDK, which also accepts other commands such as seeking, this only sets
     * started, paused or unpaused, raises or lowers speed, or resets it, and fails with 23 on
     * anything else; in, inLength and out are ignored. Speed is a power-of-two exponent clamped to
     * -4..4, so two speed-up commands make media advance at 4x wall time.
     */
    public synchronized boolean NET_DVR_PlayBackControl_V40(int handle, int command, byte[] in, int inLength, NET_DVR_PLAYBACK_INFO out) {
        Play play = play(handle, false);
        if (play == null) {
            return false;
        }
        switch (command) {
            case 1:
                play.started = true;
                return true;
            case 3:
                play.paused = true;
                return true;
            case 4:
                play.paused = false;
                return true;
            case 5:
                play.speed = Math.min(4, play.speed + 1);
                return true;
            case 6:
                play.speed = Math.max(-4, play.speed - 1);
                return true;
            case 7:
                play.speed = 0;
                return true;
            default:
                return fail(23);
        }
    }

    public synchronized int NET_DVR_PlayBackSurfaceChanged(int handle, int region, SurfaceHolder holder) {
        Play play = play(handle, false);
        if (play == null) {
            return -1;
        }
        play.view = holder;
        return 0;
    }

    /**
     * Derived from the simulated media clock rather than from the device: for example, 30000 of
     * 120000 ms played gives 25, and it gives 0 before start.
     */
    public synchronized int NET_DVR_GetPlayBackPos(int handle) {
        Play play = play(handle, false);
        if (play == null) {
            return -1;
        }
        return !play.started ? 0 : play.media >= play.total ? 100 : (int) Math.min(100, 100 * play.media / play.total);
    }

    public synchronized boolean NET_DVR_StopPlayBack(int handle) {
        return play(handle, false) != null ? plays.remove(handle) != null : false;
    }

    /**
     * Unlike the real SDK, which reports file names and sizes, this cuts each recording into files
     * of d.fileMinutes and later fills only their times. For example, 10:00 to 10:25 with 10
     * minutes gives 10:00–10:10, 10:10–10:20 and 10:20–10:25, and the search keeps the files that
     * overlap start..stop.
     */
    public synchronized int NET_DVR_FindFile_V30(int user, NET_DVR_FILECOND cond) {
        SimRecorder.Device d = device(user);
        SimRecorder.Channel c = channel(d, cond.lChannel);
        if (c == null) {
            return -1;
        }
        LocalDateTime start;
        LocalDateTime stop;
        try {
            start = time(cond.struStartTime);
            stop = time(cond.struStopTime);
        } catch (RuntimeException e) {
            return error(17);
        }
        if (start.isAfter(stop)) {
            return error(17);
        }
        List<SimRecorder.Span> files = new ArrayList<>();
        for (SimRecorder.Span r : c.recordings) {
            if (cond.dwFileType != 255 && cond.dwFileType != r.type) {
                continue;
            }
            for (LocalDateTime from = r.start; from.isBefore(r.end); from = from.plusMinutes(d.fileMinutes)) {
                LocalDateTime to = from.plusMinutes(d.fileMinutes).isBefore(r.end) ? from.plusMinutes(d.fileMinutes) : r.end;
                if (!from.isAfter(stop) && to.isAfter(start)) {
                    files.add(new SimRecorder.Span(from, to, r.type, -1));
                }
            }
        }
        return find(user, false, files);
    }

    private int find(int user, boolean events, List<SimRecorder.Span> items) {
        Find find = new Find();
        find.login = user;
        find.events = events;
        find.items = items;
        int handle = free(finds.keySet());
        finds.put(handle, find);
        return handle;
    }

    /**
     * Unlike the real SDK, whose answers follow the device's search, the first call on a handle
     * always gives 1002 with no item. Later calls give 1000 with the next item, 1001 when nothing
     * matched, or 1003 after the last item.
     */
    private SimRecorder.Span next(int handle, boolean events, int[] status) {
        Find find = initialized ? finds.get(handle) : null;
        if (find == null || find.events != events) {
            status[0] = error(initialized ? 17 : 3);
        } else if (!find.polled) {
            find.polled = true;
            status[0] = 1002;
        } else if (find.items.isEmpty()) {
            status[0] = 1001;
        } else if (find.next >= find.items.size()) {
            status[0] = 1003;
        } else {
            status[0] = 1000;
            return find.items.get(find.next++);
        }
        return null;
    }

    public synchronized int NET_DVR_FindNextFile_V30(int find, NET_DVR_FINDDATA_V30 data) {
        int[] status = new int[1];
        SimRecorder.Span file = next(find, false, status);
        if (file != null) {
            put(data.struStartTime, file.start);
            put(data.struStopTime, file.end);
        }
        return status[0];
    }

    public synchronized int NET_DVR_FindNextEvent(int find, NET_DVR_SEARCH_EVENT_RET ret) {
        int[] status = new int[1];
        SimRecorder.Span event = next(find, true, status);
        if (event != null) {
            put(ret.struStartTime, event.start);
            put(ret.struEndTime, event.end);
        }
        return status[0];
    }

    public synchronized boolean NET_DVR_FindClose_V30(int find) {
        return initialized && finds.remove(find) != null || fail(initialized ? 17 : 3);
    }

    // The functions of the native stand-in libraries (see SimNative).

    synchronized int login(Pointer info, Pointer deviceInfo) {
        if (!initialized) {
            return error(3);
        }
        String address = info.getString(0, "UTF-8");
        int port = info.getShort(130) & 0xffff;
        SimRecorder.Device d = SimRecorder.load().get(address + ":" + port);
        if (d == null) {
            return error(7);
        }
        if (!d.user.equals(info.getString(132, "UTF-8")) || !d.password.equals(info.getString(196, "UTF-8"))) {
            return error(1);
        }
        int user = free(logins.keySet());
        logins.put(user, d);
        deviceInfo.setByte(52, (byte) d.analog);
        deviceInfo.setByte(53, (byte) 1);
        deviceInfo.setByte(55, (byte) d.ipCount);
        deviceInfo.setByte(66, (byte) d.ipStart);
        deviceInfo.setByte(68, (byte) (d.ipCount >> 8));
        return user;
    }

    synchronized int osdTime(int handle, Pointer time) {
        Play play = play(handle, false);
        if (play == null || !play.started) {
            return 0;
        }
        LocalDateTime t = osd(play);
        int[] fields = {t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
        time.write(0, fields, 0, 6);
        return 1;
    }

    synchronized int realPlayerIndex(int handle) {
        Play play = play(handle, true);
        return play == null ? -1 : play.port;
    }

    synchronized int playBackPlayerIndex(int handle) {
        Play play = play(handle, false);
        return play == null ? -1 : play.port;
    }

    synchronized int findFileByEvent(int user, Pointer cond) {
        SimRecorder.Device d = device(user);
        if (d == null) {
            return -1;
        }
        int major = cond.getShort(0) & 0xffff;
        int minor = cond.getShort(2) & 0xffff;
        LocalDateTime start;
        LocalDateTime end;
        try {
            int[] a = cond.getIntArray(4, 6);
            int[] b = cond.getIntArray(28, 6);
            start = LocalDateTime.of(a[0], a[1], a[2], a[3], a[4], a[5]);
            end = LocalDateTime.of(b[0], b[1], b[2], b[3], b[4], b[5]);
        } catch (RuntimeException e) {
            return error(17);
        }
        if (!d.eventTypes.contains(major)) {
            return error(23);
        }
        List<SimRecorder.Span> events = new ArrayList<>();
        for (int i = 0; i < (major == 4 ? 63 : 64); i++) {
            int number = major == 4 ? cond.getInt(184 + 4 * i) : cond.getShort(184 + 2 * i) & 0xffff;
            if (number == -1 || number == 0xffff) {
                continue;
            }
            SimRecorder.Channel c = channel(d, number);
            if (c == null) {
                return -1;
            }
            for (SimRecorder.Span e : c.events) {
                if (e.type == major && (minor == 0xffff || e.minor < 0 || e.minor == minor) && !e.start.isAfter(end) && !e.end.isBefore(start)) {
                    events.add(e);
                }
            }
        }
        events.sort((a, b) -> a.start.compareTo(b.start));
        return find(user, true, events);
    }

    /**
     * Counts no decoded frames, unlike the real player library: it multiplies the shown
     * milliseconds by the stream's third figure, so 5000 ms at 25 gives 125.
     */
    synchronized int playedFrames(int port) {
        Play play = port(port);
        return play == null ? 0 : (int) (play.shown * play.device.streams[play.stream == 0 ? 0 : 1][2] / 1000);
    }

    synchronized int pictureSize(int port, Pointer width, Pointer height) {
        Play play = port(port);
        if (play == null) {
            return 0;
        }
        int[] size = play.device.streams[play.stream == 0 ? 0 : 1];
        width.setInt(0, size[0]);
        height.setInt(0, size[1]);
        return 1;
    }

    /**
     * Draws a picture instead of grabbing the decoded frame as the real player library does. It
     * returns 0 before any frame counts as shown, or when the buffer is too small.
     */
    int jpeg(int port, Pointer buffer, int size, Pointer imageSize) {
        Play play;
        LocalDateTime time;
        synchronized (this) {
            play = port(port);
            if (play == null || playedFrames(port) == 0) {
                return 0;
            }
            time = play.live ? LocalDateTime.now() : osd(play);
        }
        int[] s = play.device.streams[play.stream == 0 ? 0 : 1];
        byte[] jpeg = SimRecorder.picture(play.channel.number, time, play.stream, s[0], s[1], play.vca, 0, !play.live);
        if (jpeg.length > size) {
            return 0;
        }
        buffer.write(0, jpeg, 0, jpeg.length);
        imageSize.setInt(0, jpeg.length);
        return 1;
    }

    /**
     * Only the enable flag is kept and type is ignored; the flag becomes the vca argument of later
     * jpeg pictures.
     */
    synchronized int renderPrivateData(int port, int type, int enable) {
        Play play = port(port);
        if (play == null) {
            return 0;
        }
        play.vca = enable != 0;
        return 1;
    }

    synchronized int renderPrivateDataEx(int port, int type, int sub, int enable) {
        return renderPrivateData(port, type, enable);
    }

    // Checks the part of the picture to show (left, top, right, bottom); a null rectangle shows the whole picture.
    // The stand-in draws nothing, so the region is only checked.
    synchronized int displayRegion(int port, int index, Pointer rect, Pointer surface, int apply) {
        Play play = port(port);
        if (play == null) {
            return 0;
        }
        if (rect == null) {
            return 1;
        }
        int[] size = play.device.streams[play.stream == 0 ? 0 : 1];
        int[] r = rect.getIntArray(0, 4);
        if (r[0] < 0 || r[1] < 0 || r[2] > size[0] || r[3] > size[1] || r[0] >= r[2] || r[1] >= r[3]) {
            fail(17);
            return 0;
        }
        return 1;
    }
}
