package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.CameraWidget;
import pl.welsano.xvms_mobile.MainActivity;
import pl.welsano.xvms_mobile.WidgetTapReceiver;

/**
 * Handlers for method calls received by {@link MainActivity}; {@link #action} selects the handler.
 */
public final class WidgetBridgeTask implements Callback {
    public final int action;
    public final MainActivity activity;
    public final MethodCallMessage methodCall;

    public WidgetBridgeTask(MethodCallMessage methodCall, MainActivity activity, int i) {
            this.action = i;
            this.methodCall = methodCall;
            this.activity = activity;
    }

    public WidgetBridgeTask(MainActivity mainActivity, MethodCallMessage methodCall, int i) {
            this.action = i;
            this.activity = mainActivity;
            this.methodCall = methodCall;
    }

        @Override
        public final Object invoke() {
            // Every throwable is passed to sneakyThrow, so JSON, cipher and file exceptions leave
            // invoke unchanged and unwrapped, though none is declared.
            try {
            switch (this.action) {
                case 0: {
                    MethodCallMessage methodCall = this.methodCall;
                    Context activity = this.activity;
                    int i = MainActivity.ZERO_VALUE;
                    final String str = (String) methodCall.argument("sort");
                    // A missing "sort" falls back to "original"; any other value outside the four
                    // accepted names fails the call and nothing is written.
                    final String ordered = str == null ? "original" : str;
                    activity.getClass();
                    if (WidgetUtil.setOf(new String[]{"original", "nameAsc", "nameDesc", "address"}).contains(ordered)) {
                        // commit() writes synchronously and returns false on failure, which
                        // fails the call with a message.
                        if (!activity.getSharedPreferences("playback", 0).edit().putString("sort", ordered).commit()) {
                            Logger.toast("Nie mo\u017cna zapisa\u0107 sortowania.");
                        }
                    } else {
                        Logger.log("Failed requirement.");
                    }
                    return null;
                }
                case 1: {
                    MethodCallMessage methodCall2 = this.methodCall;
                    Context activity2 = this.activity;
                    int i2 = MainActivity.ZERO_VALUE;
                    int i3 = CameraWidget.ZERO_VALUE;
                    final Number number = (Number) methodCall2.argument("widgetId");
                    // Without "widgetId" every placed widget is listed; with it, at most that one,
                    // or an empty list if it is not placed.
                    final Integer valueOf = number != null ? Integer.valueOf(number.intValue()) : null;
                    Boolean bool = (Boolean) methodCall2.argument("includePhotos");
                    // Photos are included unless the caller passes includePhotos=false.
                    final boolean zBooleanValue = bool != null ? bool.booleanValue() : true;
                    activity2.getClass();
                    SharedPreferences sharedPreferences = activity2.getSharedPreferences("widgets", 0);
                    JSONArray jSONArray = new JSONArray(RecorderConfigManager.INSTANCE.loadStoredConfig(activity2));
                    int[] widgetIds = WidgetHelper.getWidgetIds(activity2);
                    widgetIds.getClass();
                    ArrayList arrayList = new ArrayList();
                    for (int i4 : widgetIds) {
                        if (valueOf == null || i4 == valueOf.intValue()) {
                            arrayList.add(Integer.valueOf(i4));
                        }
                    }
                    Iterable iterableAsReadOnly;
                    // Zero or one id needs no sorting; larger lists are sorted so the result order
                    // is stable between calls.
                    if (arrayList.size() <= 1) {
                        iterableAsReadOnly = ListUtils.toList(arrayList);
                    } else {
                        // Widget ids in ascending order
                        Comparable[] sortedIds = (Comparable[]) arrayList.toArray(new Comparable[0]);
                        if (sortedIds.length > 1) {
                            Arrays.sort(sortedIds);
                        }
                        iterableAsReadOnly = Arrays.asList(sortedIds);
                    }
                    ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(iterableAsReadOnly));
                    Iterator it = iterableAsReadOnly.iterator();
                    while (it.hasNext()) {
                        int iIntValue = ((Number) it.next()).intValue();
                        // The widget's recorder is found by comparing the stored "id.<widgetId>"
                        // string with each recorder's "id"; an unset id is read as "".
                        String string = sharedPreferences.getString("id." + iIntValue, "");
                        // The camera is chosen by channel number, defaulting to channel 1 when
                        // none is stored.
                        int intPref = PrefsUtils.getPrefixedInt("channel.", iIntValue, sharedPreferences, 1);
                        IntRange intRangeUntil = FileIo.until(0, jSONArray.length());
                        ArrayList arrayList3 = new ArrayList(CollectionUtils.sizeOrDefault(intRangeUntil));
                        Iterator it2 = intRangeUntil.iterator();
                        while (true) {
                            IntRangeIterator intIterator = (IntRangeIterator) it2;
                            if (!intIterator.hasNext) {
                                break;
                            }
                            arrayList3.add(jSONArray.getJSONObject(intIterator.nextInt()));
                        }
                        Object objFirstOrNull2;
                        Iterator it3 = arrayList3.iterator();
                        while (true) {
                            if (!it3.hasNext()) {
                                objFirstOrNull2 = null;
                                break;
                            }
                            objFirstOrNull2 = it3.next();
                            if (WidgetHelper.objectsEqual(((JSONObject) objFirstOrNull2).optString("id"), string)) {
                                break;
                            }
                        }
                        // No matching recorder leaves this null, which yields an empty camera list
                        // and the placeholder texts below.
                        JSONObject jSONObject = (JSONObject) objFirstOrNull2;
                        JSONArray jSONArrayOptJSONArray = jSONObject != null ? jSONObject.optJSONArray("cameras") : null;
                        if (jSONArrayOptJSONArray == null) {
                            jSONArrayOptJSONArray = new JSONArray();
                        }
                        IntRange intRangeUntil2 = FileIo.until(0, jSONArrayOptJSONArray.length());
                        ArrayList arrayList4 = new ArrayList(CollectionUtils.sizeOrDefault(intRangeUntil2));
                        Iterator it4 = intRangeUntil2.iterator();
                        while (true) {
                            IntRangeIterator intIterator2 = (IntRangeIterator) it4;
                            if (!intIterator2.hasNext) {
                                break;
                            }
                            arrayList4.add(jSONArrayOptJSONArray.getJSONObject(intIterator2.nextInt()));
                        }
                        Object objFirstOrNull;
                        Iterator it5 = arrayList4.iterator();
                        while (true) {
                            if (!it5.hasNext()) {
                                objFirstOrNull = null;
                                break;
                            }
                            objFirstOrNull = it5.next();
                            if (((JSONObject) objFirstOrNull).optInt("channel") == intPref) {
                                break;
                            }
                        }
                        JSONObject jSONObject2 = (JSONObject) objFirstOrNull;
                        Pair[] pairArr = new Pair[16];
                        pairArr[0] = new Pair("widgetId", Integer.valueOf(iIntValue));
                        String strOptString = jSONObject2 != null ? jSONObject2.optString("name") : null;
                        if (strOptString == null) {
                            strOptString = "Wybierz kamer\u0119";
                        }
                        pairArr[1] = new Pair("camera", strOptString);
                        String strOptString2 = jSONObject != null ? jSONObject.optString("name") : null;
                        pairArr[2] = new Pair("recorder", strOptString2 == null ? "Nie skonfigurowano" : strOptString2);
                        // Colors are sent as unsigned 32-bit values, e.g. stored -1 becomes
                        // 4294967295 (0xFFFFFFFF), so the receiver never sees a negative color.
                        pairArr[3] = new Pair("textColor", Long.valueOf(PrefsUtils.getPrefixedInt("textColor.", iIntValue, sharedPreferences, -1) & 4294967295L));
                        pairArr[4] = new Pair("playColor", Long.valueOf(PrefsUtils.getPrefixedInt("playColor.", iIntValue, sharedPreferences, -1) & 4294967295L));
                        pairArr[5] = new Pair("backgroundColor", Long.valueOf(PrefsUtils.getPrefixedInt("backgroundColor.", iIntValue, sharedPreferences, -15327962) & 4294967295L));
                        pairArr[6] = new Pair("opacity", Integer.valueOf(sharedPreferences.getInt("opacity." + iIntValue, 95)));
                        pairArr[7] = new Pair("radius", Integer.valueOf(sharedPreferences.getInt("radius." + iIntValue, 22)));
                        pairArr[8] = new Pair("photo", Boolean.valueOf(sharedPreferences.getBoolean("photo." + iIntValue, false)));
                        pairArr[9] = new Pair("photoClick", Boolean.valueOf(sharedPreferences.getBoolean("photoClick." + iIntValue, true)));
                        pairArr[10] = new Pair("photoWake", Boolean.valueOf(sharedPreferences.getBoolean("photoWake." + iIntValue, false)));
                        pairArr[11] = new Pair("showPlay", Boolean.valueOf(sharedPreferences.getBoolean("showPlay." + iIntValue, true)));
                        pairArr[12] = new Pair("showName", Boolean.valueOf(sharedPreferences.getBoolean("showName." + iIntValue, true)));
                        pairArr[13] = new Pair("nameBackgroundColor", Long.valueOf(PrefsUtils.getPrefixedInt("nameBackgroundColor.", iIntValue, sharedPreferences, -16777216) & 4294967295L));
                        pairArr[14] = new Pair("nameOpacity", Integer.valueOf(sharedPreferences.getInt("nameOpacity." + iIntValue, 0)));
                        // An empty array, not null, is sent when photos were not requested or the
                        // widget has photos turned off.
                        pairArr[15] = new Pair("photoBytes", (zBooleanValue && PrefsUtils.getPrefixedBoolean("photo.", iIntValue, sharedPreferences, false)) ? WidgetPhotos.INSTANCE.loadPhoto(activity2, iIntValue) : new byte[0]);
                        // Overlay settings are added last, so a key present in both maps takes the
                        // overlay value.
                        Map mapOf = MapUtils.mapOf(pairArr);
                        Map mapLoadSettings = OverlaySettings.loadSettings(sharedPreferences, iIntValue);
                        LinkedHashMap linkedHashMap = new LinkedHashMap(mapOf);
                        linkedHashMap.putAll(mapLoadSettings);
                        arrayList2.add(linkedHashMap);
                    }
                    return arrayList2;
                }
                case 2: {
                    MethodCallMessage methodCall3 = this.methodCall;
                    Context activity3 = this.activity;
                    int i5 = MainActivity.ZERO_VALUE;
                    Object obj = methodCall3.argument("widgetId");
                    // widgetId, textColor and playColor are required: a missing one fails here
                    // with a NullPointerException; every other field keeps its stored value when
                    // absent.
                    obj.getClass();
                    final int iIntValue2 = ((Number) obj).intValue();
                    // The photo flag is read before anything is written, so a capture below runs
                    // only when photos go from off to on.
                    boolean z = PrefsUtils.getPrefixedBoolean("photo.", iIntValue2, activity3.getSharedPreferences("widgets", 0), false);
                    int i6 = CameraWidget.ZERO_VALUE;
                    Object obj2 = methodCall3.argument("textColor");
                    obj2.getClass();
                    final int iIntValue3 = ((Number) obj2).intValue();
                    Object obj3 = methodCall3.argument("playColor");
                    obj3.getClass();
                    final int iIntValue4 = ((Number) obj3).intValue();
                    Number number2 = (Number) methodCall3.argument("backgroundColor");
                    final Integer numValueOf = number2 != null ? Integer.valueOf(number2.intValue()) : null;
                    Number number3 = (Number) methodCall3.argument("opacity");
                    final Integer numValueOf2 = number3 != null ? Integer.valueOf(number3.intValue()) : null;
                    Number number4 = (Number) methodCall3.argument("radius");
                    final Integer numValueOf3 = number4 != null ? Integer.valueOf(number4.intValue()) : null;
                    final Boolean bool2 = (Boolean) methodCall3.argument("photo");
                    final Boolean bool3 = (Boolean) methodCall3.argument("photoClick");
                    final Boolean bool4 = (Boolean) methodCall3.argument("photoWake");
                    final Boolean bool5 = (Boolean) methodCall3.argument("showPlay");
                    final Boolean bool6 = (Boolean) methodCall3.argument("showName");
                    Number number5 = (Number) methodCall3.argument("nameBackgroundColor");
                    final Integer numValueOf4 = number5 != null ? Integer.valueOf(number5.intValue()) : null;
                    Number number6 = (Number) methodCall3.argument("nameOpacity");
                    final Integer numValueOf5 = number6 != null ? Integer.valueOf(number6.intValue()) : null;
                    Object obj4 = methodCall3.arguments;
                    obj4.getClass();
                    final Map map = (Map) obj4;
                    WidgetPhotos objSynchronized = WidgetPhotos.INSTANCE;
                    // Check, write and widget refresh run under the same lock as other code
                    // synchronizing on WidgetPhotos.INSTANCE.
                    synchronized (objSynchronized) {
                        int[] widgetIds2 = WidgetHelper.getWidgetIds(activity3);
                        widgetIds2.getClass();
                        // Settings for a widget no longer on the home screen are refused rather
                        // than written.
                        if (!ArrayUtils.contains(widgetIds2, iIntValue2)) {
                            throw new IllegalArgumentException("Ten wid\u017cet zosta\u0142 usuni\u0119ty z pulpitu.");
                        }
                        SharedPreferences sharedPreferences2 = activity3.getSharedPreferences("widgets", 0);
                        // Widget state is cleared only when singleTapOpens is a Boolean and
                        // differs from the stored value (default false).
                        if ((map.get("singleTapOpens") instanceof Boolean) && !WidgetHelper.objectsEqual(map.get("singleTapOpens"), Boolean.valueOf(sharedPreferences2.getBoolean("singleTapOpens." + iIntValue2, false)))) {
                            Handler handler = WidgetTapReceiver.mainHandler;
                            WidgetHelper.clearWidgetState(activity3, iIntValue2);
                        }
                        // Changing the photo flag in either direction drops the stored photo, so
                        // an old image is not shown after re-enabling.
                        if (bool2 != null && !bool2.equals(Boolean.valueOf(sharedPreferences2.getBoolean("photo." + iIntValue2, false)))) {
                            objSynchronized.removePhoto(activity3, iIntValue2);
                        }
                        SharedPreferences.Editor editorEdit = sharedPreferences2.edit();
                        List list = OverlaySettings.numericSettings;
                        editorEdit.getClass();
                        // Overlay settings go into the same editor, so they are committed together
                        // with the values below in one commit.
                        OverlaySettings.saveSettings(editorEdit, sharedPreferences2, iIntValue2, map);
                        // Every color is stored fully opaque: (c & 0xFFFFFF) | 0xFF000000, e.g.
                        // 0x00123456 becomes 0xFF123456. Absent values reuse the stored ones with
                        // the same defaults as the reader.
                        if (!editorEdit.putBoolean("photo." + iIntValue2, bool2 != null ? bool2.booleanValue() : sharedPreferences2.getBoolean("photo." + iIntValue2, false)).putBoolean("photoClick." + iIntValue2, bool3 != null ? bool3.booleanValue() : sharedPreferences2.getBoolean("photoClick." + iIntValue2, true)).putBoolean("photoWake." + iIntValue2, bool4 != null ? bool4.booleanValue() : sharedPreferences2.getBoolean("photoWake." + iIntValue2, false)).putBoolean("showPlay." + iIntValue2, bool5 != null ? bool5.booleanValue() : sharedPreferences2.getBoolean("showPlay." + iIntValue2, true)).putBoolean("showName." + iIntValue2, bool6 != null ? bool6.booleanValue() : sharedPreferences2.getBoolean("showName." + iIntValue2, true)).putInt("nameBackgroundColor." + iIntValue2, ((numValueOf4 != null ? numValueOf4.intValue() : sharedPreferences2.getInt("nameBackgroundColor." + iIntValue2, -16777216)) & 16777215) | (-16777216)).putInt("nameOpacity." + iIntValue2, FileIo.clamp(numValueOf5 != null ? numValueOf5.intValue() : sharedPreferences2.getInt("nameOpacity." + iIntValue2, 0), 0, 100)).putInt("backgroundColor." + iIntValue2, ((numValueOf != null ? numValueOf.intValue() : sharedPreferences2.getInt("backgroundColor." + iIntValue2, -15327962)) & 16777215) | (-16777216)).putInt("opacity." + iIntValue2, FileIo.clamp(numValueOf2 != null ? numValueOf2.intValue() : sharedPreferences2.getInt("opacity." + iIntValue2, 95), 0, 100)).putInt("radius." + iIntValue2, FileIo.clamp(numValueOf3 != null ? numValueOf3.intValue() : sharedPreferences2.getInt("radius." + iIntValue2, 22), 0, 48)).putInt("textColor." + iIntValue2, (iIntValue3 & 16777215) | (-16777216)).putInt("playColor." + iIntValue2, (iIntValue4 & 16777215) | (-16777216)).commit()) {
                            // A failed commit aborts before the widget is redrawn.
                            throw new IllegalStateException("Nie mo\u017cna zapisa\u0107 wygl\u0105du wid\u017cetu.");
                        }
                        WidgetHelper.updateWidget(activity3, iIntValue2);
                    }
                    WakeSupport wakeSupport = WakeSupport.INSTANCE;
                    boolean zIsWakeAvailable = wakeSupport.isWakeAvailable(activity3);
                    // photoUpdated stays true when no capture is attempted.
                    boolean zBooleanValue2 = true;
                    if (!z && WidgetHelper.objectsEqual(methodCall3.argument("photo"), Boolean.TRUE)) {
                        zBooleanValue2 = WidgetPhotos.captureWidgets(activity3, new int[]{iIntValue2}, CaptureTrigger.MANUAL);
                    }
                    // The reply reports whether a capture, if one ran, succeeded and whether wake
                    // is available.
                    return MapUtils.mapOf(new Pair[]{new Pair("photoUpdated", Boolean.valueOf(zBooleanValue2)), new Pair("wakeAvailable", Boolean.valueOf(zIsWakeAvailable))});
                }
                case 3: {
                    MethodCallMessage methodCall4 = this.methodCall;
                    MainActivity activity4 = this.activity;
                    int i7 = MainActivity.ZERO_VALUE;
                    Object obj5 = methodCall4.argument("widgetId");
                    obj5.getClass();
                    // Only the requested widget is captured; a failed capture fails the call with
                    // a message for the user.
                    int[] iArr = {((Number) obj5).intValue()};
                    WidgetPhotos widgetPhotos = WidgetPhotos.INSTANCE;
                    if (!WidgetPhotos.captureWidgets(activity4, iArr, CaptureTrigger.MANUAL)) {
                        Logger.toast("Nie mo\u017cna pobra\u0107 zdj\u0119cia. Otw\u00f3rz kamer\u0119 z wid\u017cetu i spr\u00f3buj ponownie.");
                    }
                    return null;
                }
                case 4: {
                    MethodCallMessage methodCall5 = this.methodCall;
                    Context activity5 = this.activity;
                    int i8 = MainActivity.ZERO_VALUE;
                    Boolean bool7 = (Boolean) methodCall5.argument("main");
                    final boolean zBooleanValue3 = bool7 != null ? bool7.booleanValue() : false;
                    Boolean bool8 = (Boolean) methodCall5.argument("vca");
                    final boolean zBooleanValue4 = bool8 != null ? bool8.booleanValue() : false;
                    Number number7 = (Number) methodCall5.argument("accent");
                    // A missing accent falls back to the stored one, or the built-in default,
                    // forced opaque.
                    final int iIntValue5 = number7 != null ? number7.intValue() : (activity5.getSharedPreferences("playback", 0).getInt("accent", -10689870) & 16777215) | (-16777216);
                    Boolean bool9 = (Boolean) methodCall5.argument("preload");
                    final boolean zBooleanValue5 = bool9 != null ? bool9.booleanValue() : WidgetHelper.isPreloadEnabled(activity5);
                    String str2 = (String) methodCall5.argument("transition");
                    if (str2 == null) {
                        // A missing transition keeps the currently selected one.
                        str2 = WidgetHelper.getTransition(activity5).key;
                    }
                    final String name = str2;
                    activity5.getClass();
                    // Only transitions from the known list may be stored
                    EnumList transitions = TransitionEffect.ENTRIES;
                    boolean known = false;
                    if (!transitions.isEmpty()) {
                        EnumListIterator it6 = new EnumListIterator(0, transitions);
                        while (it6.hasNext()) {
                            if (((TransitionEffect) it6.next()).key.equals(name)) {
                                known = true;
                                break;
                            }
                        }
                    }
                    if (!known) {
                        Logger.log("Nieznany efekt przewijania.");
                        // An unknown transition aborts the whole call, so preload, main, vca and
                        // accent from the same call are not saved either.
                        return null;
                    }
                    // All playback settings are written in one commit; widgets are redrawn only
                    // when it succeeds.
                    if (activity5.getSharedPreferences("playback", 0).edit().putString("transition", name).putBoolean("preload", zBooleanValue5).putBoolean("main", zBooleanValue3).putBoolean("vca", zBooleanValue4).putInt("accent", (iIntValue5 & 16777215) | (-16777216)).commit()) {
                        int i9 = CameraWidget.ZERO_VALUE;
                        WidgetHelper.updateAllWidgets(activity5);
                        return null;
                    }
                    Logger.toast("Nie mo\u017cna zapisa\u0107 ustawie\u0144.");
                    return null;
                }
                default: {
                    MethodCallMessage methodCall6 = this.methodCall;
                    Context activity6 = this.activity;
                    int i10 = MainActivity.ZERO_VALUE;
                    RecorderConfigManager configManager = RecorderConfigManager.INSTANCE;
                    Object obj6 = methodCall6.arguments;
                    obj6.getClass();
                    // The arguments are the full recorder list as one JSON string; a non-string
                    // argument fails the cast.
                    String json = (String) obj6;
                    // The same lock is held while checking, encrypting and writing the file, so
                    // concurrent saves cannot interleave.
                    synchronized (configManager) {
                        activity6.getClass();
                        Charset charset = java.nio.charset.StandardCharsets.UTF_8;
                        // Reject payloads larger than 4 MiB
                        if (json.getBytes(charset).length > 4194304) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Parsed only to make sure the payload is a valid JSON array
                        new JSONArray(json);
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // No IV is passed, so the cipher generates a fresh one for every save; it
                        // must travel with the data to allow decryption.
                        cipher.init(Cipher.ENCRYPT_MODE, RecorderConfigManager.getCipherKey());
                        byte[] iv = cipher.getIV();
                        // With GCM the authentication tag is appended to the ciphertext by
                        // doFinal.
                        byte[] encrypted = cipher.doFinal(json.getBytes(charset));
                        // The IV is stored in front of the ciphertext
                        byte[] payload = ArrayUtils.plus(iv, encrypted);
                        AtomicFile file = new AtomicFile(new File(activity6.getFilesDir(), "recorders.enc"));
                        // AtomicFile writes to a separate file; finishWrite makes it replace the
                        // old file, and failWrite leaves the previous file in place.
                        FileOutputStream stream = file.startWrite();
                        try {
                            stream.write(payload);
                            file.finishWrite(stream);
                        } catch (Exception e) {
                            file.failWrite(stream);
                            throw e;
                        }
                    }
                    int i11 = CameraWidget.ZERO_VALUE;
                    // Widgets are redrawn after the lock is released, once the new file is in
                    // place.
                    WidgetHelper.updateAllWidgets(activity6);
                    return null;
                }
            }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
