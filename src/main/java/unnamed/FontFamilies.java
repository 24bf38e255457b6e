package unnamed;

import java.util.List;

/**
 * The system font families, read once from the font configuration files.
 */
public final class FontFamilies {
    public static final SynchronizedLazy registry = new SynchronizedLazy(new FontLoaderSupplier(7));

    private FontFamilies() {
    }

    /** The family of that name, else "sans-serif-medium", else the first one listed. */
    public static SystemFontFamily resolve(String name) {
        List families = (List) registry.getValue();
        SystemFontFamily fallback = null;
        for (Object item : families) {
            SystemFontFamily family = (SystemFontFamily) item;
            if (family.family.equals(name)) {
                return family;
            }
            if (fallback == null && family.family.equals("sans-serif-medium")) {
                fallback = family;
            }
        }
        return fallback != null ? fallback : (SystemFontFamily) families.get(0);
    }
}
