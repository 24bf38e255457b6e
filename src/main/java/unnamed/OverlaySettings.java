/*
 * Reads and writes per-slot overlay settings in SharedPreferences, each stored under its name, a
 * dot and the slot number. Six flag-like values (four booleans, a font family and a color) are
 * handled one by one, and the numeric values come from the shared numericSettings list.
 * loadSettings returns every value with defaults filled in. saveSettings merges a partial map over
 * the stored values into an editor supplied by the caller.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class OverlaySettings {
    /**
     * Each entry names a numeric setting and carries its fallback and the bounds it is clamped to
     * on load and save; the list order fixes the order of numeric keys in the loaded map and in
     * allKeys.
     */
    public static final List numericSettings = ArrayUtils.asList(new NumberSetting[]{new NumberSetting(40, 0, 100, "rectOpacity"), new NumberSetting(12, 0, 80, "rectRadius"), new NumberSetting(80, 1, 100, "rectWidth"), new NumberSetting(80, 1, 100, "rectHeight"), new NumberSetting(14, 8, 40, "fontSize"), new NumberSetting(24, 12, 72, "playSize"), new NumberSetting(0, 0, 48, "nameRadius")});
    /**
     * The six flag names, followed by the numeric names in list order.
     */
    public static final ArrayList allKeys;

    static {
        List flags = ArrayUtils.asList(new String[]{"rectEnabled", "rectColor", "fontFamily", "fullScreen", "singleTapOpens", "showSaveIcon"});
        ArrayList keys = new ArrayList<>(CollectionUtils.sizeOrDefault(numericSettings));
        Iterator iterator = numericSettings.iterator();
        while (iterator.hasNext()) {
            keys.add(((NumberSetting) iterator.next()).name);
        }
        allKeys = ListUtils.plus(flags, keys);
    }

    /**
     * Every value is stored as "name.slot"; a missing key loads its default.
     */
    public static LinkedHashMap loadSettings(SharedPreferences preferences, int slot) {
        // The flag pairs are built first so that the loaded map lists them before the numeric
        // values.
        Pair[] flagPairs = new Pair[6];
        Boolean rectEnabled = preferences.getBoolean("rectEnabled." + slot, false);
        flagPairs[0] = new Pair("rectEnabled", rectEnabled);
        Boolean fullScreen = preferences.getBoolean("fullScreen." + slot, false);
        flagPairs[1] = new Pair("fullScreen", fullScreen);
        Boolean singleTapOpens = preferences.getBoolean("singleTapOpens." + slot, false);
        flagPairs[2] = new Pair("singleTapOpens", singleTapOpens);
        Boolean showSaveIcon = preferences.getBoolean("showSaveIcon." + slot, false);
        flagPairs[3] = new Pair("showSaveIcon", showSaveIcon);
        // The stored font name, or the default when absent, goes through FontFamilies.resolve, and
        // only the resolved family is returned.
        String fontFamily = FontFamilies.resolve(preferences.getString("fontFamily." + slot, "sans-serif-medium")).family;
        flagPairs[4] = new Pair("fontFamily", fontFamily);
        // The default is opaque black, Color.BLACK, which loads as 4278190080. Loading does not
        // force the alpha; saving does.
        Long rectColor = PrefsUtils.getPrefixedInt("rectColor.", slot, preferences, Color.BLACK) & 0xffffffffL;
        flagPairs[5] = new Pair("rectColor", rectColor);
        Map flags = MapUtils.mapOf(flagPairs);
        Iterable settings = numericSettings;
        int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(settings));
        if (capacity < 16) {
            capacity = 16;
        }
        Map numbers = new LinkedHashMap(capacity);
        for (Object next : settings) {
            NumberSetting setting = (NumberSetting) next;
            String name = setting.name;
            // For slot 3, fontSize is read from fontSize.3, falls back to the setting's own
            // fallback when absent, and is then clamped to its min and max.
            numbers.put(name, FileIo.clamp(preferences.getInt(name + "." + slot, setting.fallback), setting.min, setting.max));
        }
        // The flags are copied first and the numbers added after them, so iteration yields the
        // flags before the numeric values.
        LinkedHashMap complete = new LinkedHashMap(flags);
        complete.putAll(numbers);
        return complete;
    }

    /**
     * Writes every key for the slot. A map value of the expected type is used; otherwise the
     * stored value or default is written back, so a partial or wrongly typed map leaves the other
     * settings as they were. Nothing is committed here, so the caller must apply or commit the
     * editor.
     */
    public static void saveSettings(SharedPreferences.Editor editor, SharedPreferences preferences, int slot, Map map) {
        // Throws NullPointerException when map is null.
        map.getClass();
        String fontKey = "fontFamily." + slot;
        Object value = map.get("fontFamily");
        String font = null;
        if (value instanceof String) {
            font = (String) value;
        }
        // The font goes through FontFamilies.resolve whether it came from the map or from storage.
        editor.putString(fontKey, FontFamilies.resolve(font != null ? font : preferences.getString("fontFamily." + slot, "sans-serif-medium")).family);
        String rectEnabledKey = "rectEnabled." + slot;
        Object rectEnabledObj = map.get("rectEnabled");
        Boolean rectEnabled = null;
        if (rectEnabledObj instanceof Boolean) {
            rectEnabled = (Boolean) rectEnabledObj;
        }
        editor.putBoolean(rectEnabledKey, rectEnabled != null ? rectEnabled : PrefsUtils.getPrefixedBoolean("rectEnabled.", slot, preferences, false));
        String fullScreenKey = "fullScreen." + slot;
        Object fullScreenObj = map.get("fullScreen");
        Boolean fullScreen = null;
        if (fullScreenObj instanceof Boolean) {
            fullScreen = (Boolean) fullScreenObj;
        }
        editor.putBoolean(fullScreenKey, fullScreen != null ? fullScreen : PrefsUtils.getPrefixedBoolean("fullScreen.", slot, preferences, false));
        String singleTapOpensKey = "singleTapOpens." + slot;
        Object singleTapOpensObj = map.get("singleTapOpens");
        Boolean singleTapOpensVal = null;
        if (singleTapOpensObj instanceof Boolean) {
            singleTapOpensVal = (Boolean) singleTapOpensObj;
        }
        editor.putBoolean(singleTapOpensKey, singleTapOpensVal != null ? singleTapOpensVal : PrefsUtils.getPrefixedBoolean("singleTapOpens.", slot, preferences, false));
        String showSaveIconKey = "showSaveIcon." + slot;
        Object saveIconObj = map.get("showSaveIcon");
        Boolean saveIconVal = null;
        if (saveIconObj instanceof Boolean) {
            saveIconVal = (Boolean) saveIconObj;
        }
        editor.putBoolean(showSaveIconKey, saveIconVal != null ? saveIconVal.booleanValue() : PrefsUtils.getPrefixedBoolean("showSaveIcon.", slot, preferences, false));
        String rectColorKey = "rectColor." + slot;
        Object colorObj = map.get("rectColor");
        Number colorVal = null;
        if (colorObj instanceof Number) {
            colorVal = (Number) colorObj;
        }
        // Alpha is always forced on save, so 0x00336699 is stored as 0xff336699. A Long from
        // loadSettings such as 4278190080 is cut by intValue to its low 32 bits and stored as
        // -16777216.
        editor.putInt(rectColorKey, (colorVal != null ? colorVal.intValue() : PrefsUtils.getPrefixedInt("rectColor.", slot, preferences, Color.BLACK)) | 0xff000000);
        for (Object next : numericSettings) {
            NumberSetting setting = (NumberSetting) next;
            String name = setting.name;
            String key = name + "." + slot;
            Object numObj = map.get(name);
            Integer numVal = null;
            // Any Number is accepted and truncated by intValue, so 12.7 becomes 12.
            if (numObj instanceof Number) {
                numVal = ((Number) numObj).intValue();
            }
            editor.putInt(key, FileIo.clamp(numVal != null ? numVal : preferences.getInt(name + "." + slot, setting.fallback), setting.min, setting.max));
        }
    }
}
