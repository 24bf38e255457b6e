// Stand-in for the recorders behind the Hikvision netsdk: the devices read from the settings file named by
// the system property hcnetsdk.sim (stubs/recorder.properties), and the pictures they send, drawn for a
// channel and a time and encoded as baseline JPEG.
package com.hikvision.netsdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SimRecorder {
    static final class Span {
        final LocalDateTime start;
        final LocalDateTime end;
        final int type;
        final int minor;

        Span(LocalDateTime start, LocalDateTime end, int type, int minor) {
            this.start = start;
            this.end = end;
            this.type = type;
            this.minor = minor;
        }
    }

    static final class Channel {
        int number;
        String name;
        boolean main;
        boolean sub;
        boolean snap = true;
        final List<Span> recordings = new ArrayList<>();
        final List<Span> events = new ArrayList<>();
    }

    static final class Device {
        String address;
        int port;
        String user;
        String password;
        String model;
        String charset;
        int analog;
        int ipStart;
        int ipCount;
        int fileMinutes;
        final Set<Integer> eventTypes = new HashSet<>();
        final int[][] streams = new int[2][];
        final TreeMap<Integer, Channel> channels = new TreeMap<>();
    }

    private static final Pattern RECORDING = Pattern.compile("(-?\\d+)\\s+(\\d\\d):(\\d\\d)-(\\d\\d):(\\d\\d)(?:/(\\d+))?");
    private static final Pattern EVENT = Pattern.compile("(-?\\d+)\\s+(\\d\\d):(\\d\\d):(\\d\\d)\\+(\\d+)/(\\d+)(?::(\\d+))?");

    static Map<String, Device> load() {
        Map<String, Device> devices = new LinkedHashMap<>();
        String path = System.getProperty("hcnetsdk.sim");
        if (path == null) {
            return devices;
        }
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (Exception e) {
            return devices;
        }
        // Each day offset in the record and event entries counts from the date of this call, so
        // the simulated footage moves forward with the current day every time the file is loaded,
        // whereas a real recorder keeps its files and events at the fixed times they were
        // captured.
        LocalDate today = LocalDate.now();
        for (String id : p.getProperty("recorders", "").split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            Device d = new Device();
            d.address = p.getProperty(id + ".address", "").trim();
            d.port = Integer.parseInt(p.getProperty(id + ".port", "8000").trim());
            d.user = p.getProperty(id + ".user", "admin");
            d.password = p.getProperty(id + ".password", "");
            d.model = p.getProperty(id + ".model", "");
            d.charset = p.getProperty(id + ".charset", "UTF-8").trim();
            d.analog = Integer.parseInt(p.getProperty(id + ".analog", "0").trim());
            d.ipStart = Integer.parseInt(p.getProperty(id + ".ipStart", "33").trim());
            d.ipCount = Integer.parseInt(p.getProperty(id + ".ipCount", "0").trim());
            d.fileMinutes = Integer.parseInt(p.getProperty(id + ".fileMinutes", "60").trim());
            for (String t : p.getProperty(id + ".eventTypes", "0,2,4").split(",")) {
                d.eventTypes.add(Integer.parseInt(t.trim()));
            }
            d.streams[0] = size(p.getProperty(id + ".stream.main", "960x540@25"));
            d.streams[1] = size(p.getProperty(id + ".stream.sub", "640x360@12"));
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(id + ".channel.")) {
                    Channel c = new Channel();
                    c.number = Integer.parseInt(key.substring(id.length() + 9).trim());
                    String[] parts = p.getProperty(key).split("\\|");
                    c.name = parts[0].trim();
                    String streams = parts.length > 1 ? parts[1] : "main,sub";
                    c.main = streams.contains("main");
                    c.sub = streams.contains("sub");
                    c.snap = parts.length < 3 || !parts[2].contains("nosnap");
                    Matcher m = RECORDING.matcher(p.getProperty(id + ".record." + c.number, ""));
                    while (m.find()) {
                        LocalDate day = today.plusDays(Long.parseLong(m.group(1)));
                        LocalDateTime start = day.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                        LocalDateTime end = day.atStartOfDay().plusHours(Integer.parseInt(m.group(4))).plusMinutes(Integer.parseInt(m.group(5)));
                        c.recordings.add(new Span(start, end, m.group(6) == null ? 0 : Integer.parseInt(m.group(6)), -1));
                    }
                    m = EVENT.matcher(p.getProperty(id + ".event." + c.number, ""));
                    while (m.find()) {
                        LocalDateTime start = today.plusDays(Long.parseLong(m.group(1)))
                                .atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))));
                        c.events.add(new Span(start, start.plusSeconds(Long.parseLong(m.group(5))), Integer.parseInt(m.group(6)),
                                m.group(7) == null ? -1 : Integer.parseInt(m.group(7))));
                    }
                    c.recordings.sort((a, b) -> a.start.compareTo(b.start));
                    c.events.sort((a, b) -> a.start.compareTo(b.start));
                    d.channels.put(c.number, c);
                }
            }
            devices.put(d.address + ":" + d.port, d);
        }
        return devices;
    }

    private static int[] size(String text) {
        String[] a = text.trim().split("[x@]");
        return new int[]{Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])};
    }

    // Seven-segment digits: segments a b c d e f g as bits 0..6.
    private static final int[] DIGITS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /**
     * A real recorder returns the camera's image, but every frame here is a drawn card. Its flat
     * colour comes from the channel number: for channel 1, hue = 47 / 60 ≈ 0.78, which gives
     * sector 0 and mid = 40 + 110 × 0.78 ≈ 126, so RGB (150, 126, 40). On that colour it draws the
     * date, time and channel as seven-segment digits, plus a seconds bar that is yellow for
     * playback and white for live. When vca is set it also draws a red box.
     */
    static byte[] picture(int channel, LocalDateTime time, int stream, int width, int height, boolean vca, int quality, boolean playback) {
        int[] rgb = new int[width * height];
        float hue = (channel * 47 % 360) / 60f;
        int sector = (int) hue;
        float f = hue - sector;
        int hi = 150;
        int lo = 40;
        int mid = (int) (lo + (hi - lo) * (sector % 2 == 0 ? f : 1 - f));
        int[][] order = {{hi, mid, lo}, {mid, hi, lo}, {lo, hi, mid}, {lo, mid, hi}, {mid, lo, hi}, {hi, lo, mid}};
        int[] c = order[sector % 6];
        java.util.Arrays.fill(rgb, c[0] << 16 | c[1] << 8 | c[2]);
        int cell = Math.max(4, width / 24);
        String text = String.format("%04d-%02d-%02d", time.getYear(), time.getMonthValue(), time.getDayOfMonth());
        text(rgb, width, height, text, cell, cell, cell);
        text(rgb, width, height, String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond()), cell, cell * 4, cell);
        text(rgb, width, height, Integer.toString(channel), cell, height - cell * 4, cell);
        int bar = Math.max(2, height / 40);
        fill(rgb, width, height, time.getSecond() * (width - cell) / 59, height - bar, cell, bar, playback ? 0xffcc00 : 0xffffff);
        if (vca) {
            int x = width / 2;
            int y = height / 3;
            fill(rgb, width, height, x, y, width / 4, 2, 0xff0000);
            fill(rgb, width, height, x, y + height / 3, width / 4, 2, 0xff0000);
            fill(rgb, width, height, x, y, 2, height / 3, 0xff0000);
            fill(rgb, width, height, x + width / 4, y, 2, height / 3 + 2, 0xff0000);
        }
        String comment = "hcsim ch=" + channel + " t=" + String.format("%sT%02d:%02d:%02d", time.toLocalDate(), time.getHour(), time.getMinute(),
                time.getSecond()) + " stream=" + (stream == 0 ? "main" : "sub")
                + " src=" + (playback ? "playback" : "live") + " vca=" + (vca ? 1 : 0);
        return jpeg(rgb, width, height, quality, comment);
    }

    private static void text(int[] rgb, int w, int h, String text, int x, int y, int cell) {
        int t = Math.max(1, cell / 5);
        for (char ch : text.toCharArray()) {
            int bits = ch >= '0' && ch <= '9' ? DIGITS[ch - '0'] : ch == '-' ? 0x40 : 0;
            int s = cell * 2;
            int[][] seg = {{x, y, cell, t}, {x + cell - t, y, t, cell}, {x + cell - t, y + cell, t, cell}, {x, y + s - t, cell, t},
                    {x, y + cell, t, cell}, {x, y, t, cell}, {x, y + cell - t / 2, cell, t}};
            for (int i = 0; i < 7; i++) {
                if ((bits >> i & 1) != 0) {
                    fill(rgb, w, h, seg[i][0], seg[i][1], seg[i][2], seg[i][3], 0xffffff);
                }
            }
            if (ch == ':') {
                fill(rgb, w, h, x + cell / 3, y + cell / 2, t * 2, t * 2, 0xffffff);
                fill(rgb, w, h, x + cell / 3, y + cell * 3 / 2, t * 2, t * 2, 0xffffff);
            }
            x += ch == ':' ? cell : cell + cell / 2;
        }
    }

    private static void fill(int[] rgb, int w, int h, int x, int y, int rw, int rh, int color) {
        for (int j = Math.max(0, y); j < Math.min(h, y + rh); j++) {
            for (int i = Math.max(0, x); i < Math.min(w, x + rw); i++) {
                rgb[j * w + i] = color;
            }
        }
    }

    private static final int[] ZIGZAG = {0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13,
            6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54,
            47, 55, 62, 63};

    private static final class Bits {
        final ByteArrayOutputStream out;
        int buffer;
        int count;

        Bits(ByteArrayOutputStream out) {
            this.out = out;
        }

        void put(int value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                buffer = buffer << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(buffer);
                    if (buffer == 0xff) {
                        out.write(0);
                    }
                    buffer = 0;
                    count = 0;
                }
            }
        }

        // A value of category s: the DC category code is 4 bits (the s-th code), the AC code 8 bits.
        void value(int v, int s) {
            put(v < 0 ? v - 1 + (1 << s) : v, s);
        }
    }

    /** Baseline JPEG, YCbCr 4:4:4, one quantisation table for the quality (0 best .. 2), Huffman tables
     *  of fixed code lengths: DC categories 0..11 with 4-bit codes, AC symbols with 8-bit codes. */
    static byte[] jpeg(int[] rgb, int w, int h, int quality, String comment) {
        int[] q = new int[64];
        int base = quality <= 0 ? 2 : quality == 1 ? 5 : 10;
        for (int i = 0; i < 64; i++) {
            q[i] = Math.min(255, base * (2 + i / 8 + i % 8) / 2);
        }
        List<Integer> ac = new ArrayList<>();
        ac.add(0x00);
        ac.add(0xf0);
        for (int run = 0; run < 16; run++) {
            for (int s = 1; s <= 10; s++) {
                ac.add(run << 4 | s);
            }
        }
        int[] acCode = new int[256];
        for (int i = 0; i < ac.size(); i++) {
            acCode[ac.get(i)] = i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] com = comment.getBytes(StandardCharsets.US_ASCII);
        write(out, 0xff, 0xd8, 0xff, 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0);
        write(out, 0xff, 0xfe, (com.length + 2) >> 8, (com.length + 2) & 0xff);
        out.write(com, 0, com.length);
        write(out, 0xff, 0xdb, 0, 67, 0);
        for (int i = 0; i < 64; i++) {
            out.write(q[ZIGZAG[i]]);
        }
        write(out, 0xff, 0xc0, 0, 17, 8, h >> 8, h & 0xff, w >> 8, w & 0xff, 3, 1, 0x11, 0, 2, 0x11, 0, 3, 0x11, 0);
        write(out, 0xff, 0xc4, 0, 2 + 17 + 12 + 17 + ac.size(), 0x00, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        for (int i = 0; i < 12; i++) {
            out.write(i);
        }
        write(out, 0x10, 0, 0, 0, 0, 0, 0, 0, ac.size(), 0, 0, 0, 0, 0, 0, 0, 0);
        for (int s : ac) {
            out.write(s);
        }
        write(out, 0xff, 0xda, 0, 12, 3, 1, 0, 2, 0, 3, 0, 0, 63, 0);
        double[][] cos = new double[8][8];
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                cos[u][x] = (u == 0 ? Math.sqrt(0.5) : 1) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16);
            }
        }
        Bits bits = new Bits(out);
        int[] previous = new int[3];
        double[] block = new double[64];
        double[] tmp = new double[64];
        for (int by = 0; by < h; by += 8) {
            for (int bx = 0; bx < w; bx += 8) {
                for (int comp = 0; comp < 3; comp++) {
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            int p = rgb[Math.min(h - 1, by + y) * w + Math.min(w - 1, bx + x)];
                            int r = p >> 16 & 0xff;
                            int g = p >> 8 & 0xff;
                            int b = p & 0xff;
                            block[y * 8 + x] = (comp == 0 ? 0.299 * r + 0.587 * g + 0.114 * b
                                    : comp == 1 ? -0.1687 * r - 0.3313 * g + 0.5 * b + 128 : 0.5 * r - 0.4187 * g - 0.0813 * b + 128) - 128;
                        }
                    }
                    for (int y = 0; y < 8; y++) {
                        for (int u = 0; u < 8; u++) {
                            double sum = 0;
                            for (int x = 0; x < 8; x++) {
                                sum += cos[u][x] * block[y * 8 + x];
                            }
                            tmp[y * 8 + u] = sum;
                        }
                    }
                    int[] coef = new int[64];
                    for (int v = 0; v < 8; v++) {
                        for (int u = 0; u < 8; u++) {
                            double sum = 0;
                            for (int y = 0; y < 8; y++) {
                                sum += cos[v][y] * tmp[y * 8 + u];
                            }
                            coef[v * 8 + u] = (int) Math.round(sum / q[v * 8 + u]);
                        }
                    }
                    int diff = coef[0] - previous[comp];
                    previous[comp] = coef[0];
                    int s = category(diff);
                    bits.put(s, 4);
                    bits.value(diff, s);
                    int run = 0;
                    for (int i = 1; i < 64; i++) {
                        int v = coef[ZIGZAG[i]];
                        if (v == 0) {
                            run++;
                            continue;
                        }
                        for (; run > 15; run -= 16) {
                            bits.put(acCode[0xf0], 8);
                        }
                        s = category(v);
                        bits.put(acCode[run << 4 | s], 8);
                        bits.value(v, s);
                        run = 0;
                    }
                    if (run > 0) {
                        bits.put(acCode[0], 8);
                    }
                }
            }
        }
        if (bits.count > 0) {
            bits.put(0x7f, 8 - bits.count);
        }
        write(out, 0xff, 0xd9);
        return out.toByteArray();
    }

    private static int category(int v) {
        return 32 - Integer.numberOfLeadingZeros(Math.abs(v));
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }
}
