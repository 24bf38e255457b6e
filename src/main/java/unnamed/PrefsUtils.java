/*
 * Static helpers that build a preference key by appending an int id to a prefix, e.g. key(5, "x.")
 * gives "x.5", and read an int or boolean under it with a default.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Preference reads under a key of a prefix and an id, e.g. "photo." + 12.
 */
public final class PrefsUtils {
    /**
     * Private so the class holds only static helpers and is never instantiated.
     */
    private PrefsUtils() {
    }

    public static int getPrefixedInt(String prefix, int id, SharedPreferences preferences, int defaultValue) {
        return preferences.getInt(prefix + id, defaultValue);
    }

    public static boolean getPrefixedBoolean(String prefix, int id, SharedPreferences preferences, boolean defaultValue) {
        return preferences.getBoolean(prefix + id, defaultValue);
    }

    public static String key(int id, String prefix) {
        return prefix + id;
    }

    public static String defaultName(int channel, String prefix) {
        return prefix + channel;
    }
}
