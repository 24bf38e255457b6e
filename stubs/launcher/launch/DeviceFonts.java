// The device's fonts, which the Android host has and Robolectric lacks: lays /system/etc/fonts.xml and font files
// in /system/fonts from Robolectric's own device image (nativeruntime-dist-compat's fonts/) while the start or a
// test runs; remove() deletes what was created. A file already there is left as it is.
package launch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceFonts {
    private final List<File> created = new ArrayList<>();

    /** Lays fonts.xml and the files of its named families. */
    public void layNamedFamilies() throws IOException {
        String xml = new String(provide("fonts.xml"), StandardCharsets.UTF_8);
        Matcher family = Pattern.compile("(?s)<family\\s[^>]*name=\"[^\"]*\".*?</family>").matcher(xml);
        while (family.find()) {
            Matcher font = Pattern.compile(">\\s*([\\w.-]+\\.tt[fc])\\s*<").matcher(family.group());
            while (font.find()) {
                if (DeviceFonts.class.getClassLoader().getResource("fonts/" + font.group(1)) != null) {
                    provide(font.group(1));
                }
            }
        }
    }

    /** Puts fonts/NAME of the device image at its device path (fonts.xml in /system/etc) and gives its bytes. */
    public byte[] provide(String name) throws IOException {
        File file = new File(name.equals("fonts.xml") ? "/system/etc" : "/system/fonts", name);
        if (file.exists()) {
            return Files.readAllBytes(file.toPath());
        }
        byte[] bytes;
        try (InputStream in = DeviceFonts.class.getClassLoader().getResourceAsStream("fonts/" + name)) {
            if (in == null) {
                throw new IOException("no fonts/" + name + " in the device image");
            }
            bytes = in.readAllBytes();
        }
        List<File> dirs = new ArrayList<>();
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            dirs.add(0, dir);
        }
        for (File dir : dirs) {
            if (!dir.mkdir()) {
                throw new IOException("cannot create " + dir);
            }
            created.add(dir);
        }
        Files.write(file.toPath(), bytes);
        created.add(file);
        return bytes;
    }

    /** Whether this laid anything. */
    public boolean laid() {
        return !created.isEmpty();
    }

    public void remove() {
        for (int i = created.size() - 1; i >= 0; i--) {
            created.get(i).delete();
        }
        created.clear();
    }
}
