package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class OverlaySettings {
    /**
     * Each stored value is clamped to its setting's min and max on both load and save.
     */
    public static final List numericSettings = ArrayUtils.asList(new NumberSetting[]{new NumberSetting(40, 0, 100, "rectOpacity"), new NumberSetting(12, 0, 80, "rectRadius"), new NumberSetting(80, 1, 100, "rectWidth"), new NumberSetting(80, 1, 100, "rectHeight"), new NumberSetting(14, 8, 40, "fontSize"), new NumberSetting(24, 12, 72, "playSize"), new NumberSetting(0, 0, 48, "nameRadius")});
    /**
     * The six flag keys come first, followed by the numeric setting names in list order.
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
     * Every value is stored as "name.i" for slot i; a missing key loads its default.
     */
    public static LinkedHashMap loadSettings(SharedPreferences preferences, int i) {
        Pair[] pairChangePermutations = new Pair[6];
        Boolean rectEnabled = preferences.getBoolean("rectEnabled." + i, false);
        pairChangePermutations[0] = new Pair("rectEnabled", rectEnabled);
        Boolean fullScreen = preferences.getBoolean("fullScreen." + i, false);
        pairChangePermutations[1] = new Pair("fullScreen", fullScreen);
        Boolean singleTapOpens = preferences.getBoolean("singleTapOpens." + i, false);
        pairChangePermutations[2] = new Pair("singleTapOpens", singleTapOpens);
        Boolean showSaveIcon = preferences.getBoolean("showSaveIcon." + i, false);
        pairChangePermutations[3] = new Pair("showSaveIcon", showSaveIcon);
        SynchronizedLazy fontLazy = FontFamilies.registry;
        String fontFamily = FontFamilies.resolve(preferences.getString("fontFamily." + i, "sans-serif-medium")).family;
        pairChangePermutations[4] = new Pair("fontFamily", fontFamily);
        // The default is opaque black, -16777216, which loads as 4278190080. Loading does not
        // force the alpha; saving does.
        Long rectColor = PrefsUtils.getPrefixedInt("rectColor.", i, preferences, -16777216) & 0xffffffffL;
        pairChangePermutations[5] = new Pair("rectColor", rectColor);
        Map mapOf = MapUtils.mapOf(pairChangePermutations);
        Iterable settings = numericSettings;
        int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(settings));
        // The map starts with a capacity of at least 16.
        if (capacity < 16) {
            capacity = 16;
        }
        Map map = new LinkedHashMap(capacity);
        for (Object next : settings) {
            NumberSetting settingsItem = (NumberSetting) next;
            String str = settingsItem.name;
            map.put(str, FileIo.clamp(preferences.getInt(str + "." + i, settingsItem.fallback), settingsItem.min, settingsItem.max));
        }
        // The flag entries come first and the numeric entries follow in list order.
        LinkedHashMap complete = new LinkedHashMap(mapOf);
        complete.putAll(map);
        return complete;
    }

    /**
     * This is a partial update: a key that is missing or of the wrong type keeps its stored value.
     * The editor is not committed here.
     */
    public static void saveSettings(SharedPreferences.Editor editor, SharedPreferences preferences, int i, Map map) {
        map.getClass();
        String str = "fontFamily." + i;
        SynchronizedLazy fontLazy = FontFamilies.registry;
        Object value = map.get("fontFamily");
        String layoutId = null;
        if (value instanceof String) {
            layoutId = (String) value;
        }
        // The font passes through resolve in both cases, so an unknown family is stored in its
        // normalized form.
        editor.putString(str, FontFamilies.resolve(layoutId != null ? layoutId : preferences.getString("fontFamily." + i, "sans-serif-medium")).family);
        String str2 = "rectEnabled." + i;
        Object stateObj = map.get("rectEnabled");
        Boolean state = null;
        if (stateObj instanceof Boolean) {
            state = (Boolean) stateObj;
        }
        editor.putBoolean(str2, state != null ? state : PrefsUtils.getPrefixedBoolean("rectEnabled.", i, preferences, false));
        String str3 = "fullScreen." + i;
        Object bool1 = map.get("fullScreen");
        Boolean bool = null;
        if (bool1 instanceof Boolean) {
            bool = (Boolean) bool1;
        }
        editor.putBoolean(str3, bool != null ? bool : PrefsUtils.getPrefixedBoolean("fullScreen.", i, preferences, false));
        String str4 = "singleTapOpens." + i;
        Object singleTapOpensObj = map.get("singleTapOpens");
        Boolean singleTapOpensVal = null;
        if (singleTapOpensObj instanceof Boolean) {
            singleTapOpensVal = (Boolean) singleTapOpensObj;
        }
        editor.putBoolean(str4, singleTapOpensVal != null ? singleTapOpensVal : PrefsUtils.getPrefixedBoolean("singleTapOpens.", i, preferences, false));
        String str5 = "showSaveIcon." + i;
        Object saveIconObj = map.get("showSaveIcon");
        Boolean saveIconVal = null;
        if (saveIconObj instanceof Boolean) {
            saveIconVal = (Boolean) saveIconObj;
        }
        editor.putBoolean(str5, saveIconVal != null ? saveIconVal.booleanValue() : PrefsUtils.getPrefixedBoolean("showSaveIcon.", i, preferences, false));
        String str6 = "rectColor." + i;
        Object colorObj = map.get("rectColor");
        Number colorVal = null;
        if (colorObj instanceof Number) {
            colorVal = (Number) colorObj;
        }
        // The alpha is forced to 0xff, so a color sent as 0x00FF0000 is stored as 0xFFFF0000.
        editor.putInt(str6, (colorVal != null ? colorVal.intValue() : PrefsUtils.getPrefixedInt("rectColor.", i, preferences, -16777216)) | 0xff000000);
        for (Object next : numericSettings) {
            NumberSetting settingsItem = (NumberSetting) next;
            String str7 = settingsItem.name;
            String str8 = str7 + "." + i;
            Object numObj = map.get(str7);
            Integer numVal = null;
            if (numObj instanceof Number) {
                // Fractional numbers are truncated by intValue before clamping.
                numVal = ((Number) numObj).intValue();
            }
            editor.putInt(str8, FileIo.clamp(numVal != null ? numVal : preferences.getInt(str7 + "." + i, settingsItem.fallback), settingsItem.min, settingsItem.max));
        }
    }
}
