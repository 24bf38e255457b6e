package unnamed;

import java.io.File;

/**
 * A font family offered by the widget font picker: its name, the label shown, and the file and
 * collection index of its preview face (file null when none was found).
 */
public final class SystemFontFamily {
    public final String family;
    public final String label;
    public final File file;
    public final int index;

    public SystemFontFamily(String family, String label, File file, int index) {
        this.family = family;
        this.label = label;
        this.file = file;
        this.index = index;
    }
}
