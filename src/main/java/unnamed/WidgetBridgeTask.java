/*
 * Runs one method call from the activity against app storage, with a branch chosen by the action
 * number. Each branch reads the call's arguments. It then reads or writes the "playback" or
 * "widgets" shared preferences, the encrypted recorder file or the widget photos, and finally
 * refreshes widgets through WidgetHelper. Preference writes use commit(), so each branch knows at
 * once whether the write landed. The widget-appearance branch locks the WidgetPhotos singleton
 * while it writes, and the recorder branch locks the RecorderConfigManager singleton. Any
 * throwable, checked or not, leaves invoke unchanged through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.MainActivity;

/**
 * Handlers for method calls received by {@link MainActivity}; {@link #action} selects the handler.
 */
public final class WidgetBridgeTask implements Callback {
    /**
     * Branch selector read by invoke. 0 stores the list sort, 1 lists widgets, 2 saves one
     * widget's appearance, 3 captures a widget photo and 4 stores playback settings. Any other
     * value stores the recorder configuration JSON.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Source of the call's input. argument(name) supplies the named values, while branch 2 and the
     * default branch also read the raw arguments object directly.
     */
    public final MethodCallMessage methodCall;

    public WidgetBridgeTask(MethodCallMessage methodCall, MainActivity activity, int action) {
            this.action = action;
            this.methodCall = methodCall;
            this.activity = activity;
    }

    /**
     * Same as the other constructor with the first two parameters swapped. Both set all three
     * fields, so either order builds an identical task.
     */
    public WidgetBridgeTask(MainActivity mainActivity, MethodCallMessage methodCall, int action) {
            this.action = action;
            this.activity = mainActivity;
            this.methodCall = methodCall;
    }

        /**
         * Returns a list of widget maps for branch 1 and a result map for branch 2. Every other
         * branch returns null. Failures in any branch, including checked exceptions from JSON
         * parsing and encryption, leave through the catch below.
         */
        @Override
        public final Object invoke() {
            try {
            switch (this.action) {
                case 0: {
                    final String requestedSort = (String) methodCall.argument("sort");
                    // A missing "sort" falls back to "original"; any other value outside the four
                    // accepted names fails the call and nothing is written.
                    final String sort = requestedSort == null ? "original" : requestedSort;
                    // Throws NullPointerException if the activity field is null, before any
                    // preference is touched.
                    activity.getClass();
                    // Example: "nameAsc" is committed under key "sort" in the "playback"
                    // preferences. A value such as "date" reaches the else branch, and nothing is
                    // written.
                    if (WidgetUtil.setOf(new String[]{"original", "nameAsc", "nameDesc", "address"}).contains(sort)) {
                        // commit() writes synchronously and returns false on failure, which
                        // fails the call with a message.
                        if (!activity.getSharedPreferences("playback", Context.MODE_PRIVATE).edit().putString("sort", sort).commit()) {
                            Logger.toast("Nie mo\u017cna zapisa\u0107 sortowania.");
                        }
                    } else {
                        Logger.log("Failed requirement.");
                    }
                    return null;
                }
                case 1: {
                    final Number requestedIdArg = (Number) methodCall.argument("widgetId");
                    // widgetId is optional. Null lists every placed widget; otherwise only the
                    // widget with that id is listed, and none if that id is not placed.
                    final Integer requestedId = requestedIdArg != null ? Integer.valueOf(requestedIdArg.intValue()) : null;
                    Boolean includePhotosArg = (Boolean) methodCall.argument("includePhotos");
                    // Photo bytes are included unless the caller passes includePhotos false. In
                    // that case every widget gets an empty byte array.
                    final boolean includePhotos = includePhotosArg != null ? includePhotosArg.booleanValue() : true;
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("widgets", Context.MODE_PRIVATE);
                    // The stored recorder configuration is parsed once here and shared by every
                    // widget in the loop below.
                    JSONArray recorders = new JSONArray(RecorderConfigManager.INSTANCE.loadStoredConfig(activity));
                    int[] widgetIds = WidgetHelper.getWidgetIds(activity);
                    ArrayList matchingIds = new ArrayList();
                    for (int id : widgetIds) {
                        if (requestedId == null || id == requestedId.intValue()) {
                            matchingIds.add(Integer.valueOf(id));
                        }
                    }
                    Iterable orderedIds;
                    // Zero or one id needs no sorting. Larger sets are sorted, so the result is
                    // ordered by widget id: placed ids [7, 3] give widget 3 first, then widget 7.
                    if (matchingIds.size() <= 1) {
                        orderedIds = ListUtils.toList(matchingIds);
                    } else {
                        // Widget ids in ascending order
                        Comparable[] sortedIds = (Comparable[]) matchingIds.toArray(new Comparable[0]);
                        if (sortedIds.length > 1) {
                            Arrays.sort(sortedIds);
                        }
                        orderedIds = Arrays.asList(sortedIds);
                    }
                    ArrayList widgets = new ArrayList(CollectionUtils.sizeOrDefault(orderedIds));
                    Iterator idIterator = orderedIds.iterator();
                    while (idIterator.hasNext()) {
                        int widgetId = ((Number) idIterator.next()).intValue();
                        // Each widget links to a recorder by the string under "id.<widgetId>". It
                        // links to a camera by the channel read through PrefsUtils.getPrefixedInt
                        // with prefix "channel." and fallback argument 1.
                        String recorderId = sharedPreferences.getString("id." + widgetId, "");
                        int channel = PrefsUtils.getPrefixedInt("channel.", widgetId, sharedPreferences, 1);
                        // Copies the recorder object at each index of this range into a list. The
                        // search below then picks the first one whose "id" equals recorderId.
                        IntRange recorderIndices = FileIo.until(0, recorders.length());
                        ArrayList recorderList = new ArrayList(CollectionUtils.sizeOrDefault(recorderIndices));
                        Iterator recorderIndexIterator = recorderIndices.iterator();
                        while (true) {
                            IntRangeIterator intIterator = (IntRangeIterator) recorderIndexIterator;
                            if (!intIterator.hasNext) {
                                break;
                            }
                            recorderList.add(recorders.getJSONObject(intIterator.nextInt()));
                        }
                        Object recorderMatch;
                        Iterator recorderIterator = recorderList.iterator();
                        // Linear search where the first match wins, so duplicate recorder ids
                        // resolve to the earliest entry. When nothing matches, recorderMatch ends
                        // as null.
                        while (true) {
                            if (!recorderIterator.hasNext()) {
                                recorderMatch = null;
                                break;
                            }
                            recorderMatch = recorderIterator.next();
                            if (WidgetHelper.objectsEqual(((JSONObject) recorderMatch).optString("id"), recorderId)) {
                                break;
                            }
                        }
                        JSONObject recorder = (JSONObject) recorderMatch;
                        // A missing recorder, or a recorder without a "cameras" array, yields an
                        // empty camera list, so camera ends up null.
                        JSONArray cameras = recorder != null ? recorder.optJSONArray("cameras") : null;
                        if (cameras == null) {
                            cameras = new JSONArray();
                        }
                        IntRange cameraIndices = FileIo.until(0, cameras.length());
                        ArrayList cameraList = new ArrayList(CollectionUtils.sizeOrDefault(cameraIndices));
                        Iterator cameraIndexIterator = cameraIndices.iterator();
                        while (true) {
                            IntRangeIterator intIterator2 = (IntRangeIterator) cameraIndexIterator;
                            if (!intIterator2.hasNext) {
                                break;
                            }
                            cameraList.add(cameras.getJSONObject(intIterator2.nextInt()));
                        }
                        Object cameraMatch;
                        Iterator cameraIterator = cameraList.iterator();
                        // Picks the first camera whose "channel" equals the widget's channel.
                        // optInt gives 0 when the key is absent, so such a camera matches only
                        // channel 0.
                        while (true) {
                            if (!cameraIterator.hasNext()) {
                                cameraMatch = null;
                                break;
                            }
                            cameraMatch = cameraIterator.next();
                            if (((JSONObject) cameraMatch).optInt("channel") == channel) {
                                break;
                            }
                        }
                        JSONObject camera = (JSONObject) cameraMatch;
                        // The fallbacks for opacity, radius, the five flags, the background color
                        // and the name color and opacity match those branch 2 uses when an
                        // argument is absent. A never-saved widget therefore shows the same values
                        // that a save would keep.
                        Pair[] fields = new Pair[16];
                        fields[0] = new Pair("widgetId", Integer.valueOf(widgetId));
                        String cameraName = camera != null ? camera.optString("name") : null;
                        // The placeholder texts appear only when no camera or recorder was found.
                        // For a found object that lacks "name", org.json's optString returns an
                        // empty string, not null.
                        if (cameraName == null) {
                            cameraName = "Wybierz kamer\u0119";
                        }
                        fields[1] = new Pair("camera", cameraName);
                        String recorderName = recorder != null ? recorder.optString("name") : null;
                        fields[2] = new Pair("recorder", recorderName == null ? "Nie skonfigurowano" : recorderName);
                        // Masking with 4294967295L turns the signed ARGB int into its unsigned
                        // value, so colors reach the caller as non-negative numbers. For example,
                        // Color.WHITE (-1) becomes 4294967295.
                        fields[3] = new Pair("textColor", Long.valueOf(PrefsUtils.getPrefixedInt("textColor.", widgetId, sharedPreferences, Color.WHITE) & 4294967295L));
                        fields[4] = new Pair("playColor", Long.valueOf(PrefsUtils.getPrefixedInt("playColor.", widgetId, sharedPreferences, Color.WHITE) & 4294967295L));
                        fields[5] = new Pair("backgroundColor", Long.valueOf(PrefsUtils.getPrefixedInt("backgroundColor.", widgetId, sharedPreferences, -15327962) & 4294967295L));
                        fields[6] = new Pair("opacity", Integer.valueOf(sharedPreferences.getInt("opacity." + widgetId, 95)));
                        fields[7] = new Pair("radius", Integer.valueOf(sharedPreferences.getInt("radius." + widgetId, 22)));
                        fields[8] = new Pair("photo", Boolean.valueOf(sharedPreferences.getBoolean("photo." + widgetId, false)));
                        fields[9] = new Pair("photoClick", Boolean.valueOf(sharedPreferences.getBoolean("photoClick." + widgetId, true)));
                        fields[10] = new Pair("photoWake", Boolean.valueOf(sharedPreferences.getBoolean("photoWake." + widgetId, false)));
                        fields[11] = new Pair("showPlay", Boolean.valueOf(sharedPreferences.getBoolean("showPlay." + widgetId, true)));
                        fields[12] = new Pair("showName", Boolean.valueOf(sharedPreferences.getBoolean("showName." + widgetId, true)));
                        fields[13] = new Pair("nameBackgroundColor", Long.valueOf(PrefsUtils.getPrefixedInt("nameBackgroundColor.", widgetId, sharedPreferences, Color.BLACK) & 4294967295L));
                        fields[14] = new Pair("nameOpacity", Integer.valueOf(sharedPreferences.getInt("nameOpacity." + widgetId, 0)));
                        // Bytes come from WidgetPhotos only when includePhotos is true and the
                        // widget's "photo." flag is set. Otherwise an empty array keeps the key
                        // present.
                        fields[15] = new Pair("photoBytes", (includePhotos && PrefsUtils.getPrefixedBoolean("photo.", widgetId, sharedPreferences, false)) ? WidgetPhotos.INSTANCE.loadPhoto(activity, widgetId) : new byte[0]);
                        Map widgetFields = MapUtils.mapOf(fields);
                        Map overlaySettings = OverlaySettings.loadSettings(sharedPreferences, widgetId);
                        // Overlay settings are added after the fixed fields, so an overlay key
                        // with the same name replaces the fixed value.
                        LinkedHashMap widget = new LinkedHashMap(widgetFields);
                        widget.putAll(overlaySettings);
                        widgets.add(widget);
                    }
                    return widgets;
                }
                case 2: {
                    Object widgetIdArg = methodCall.argument("widgetId");
                    // widgetId, textColor and playColor are required: if one is missing, the call
                    // throws NullPointerException. The remaining settings are optional and keep
                    // their stored value when absent.
                    final int widgetId = ((Number) widgetIdArg).intValue();
                    // Read before the lock and before any write, so it holds the photo setting as
                    // it was before this call. The end of the branch uses it to decide whether to
                    // capture.
                    boolean hadPhoto = PrefsUtils.getPrefixedBoolean("photo.", widgetId, activity.getSharedPreferences("widgets", Context.MODE_PRIVATE), false);
                    Object textColorArg = methodCall.argument("textColor");
                    final int textColor = ((Number) textColorArg).intValue();
                    Object playColorArg = methodCall.argument("playColor");
                    final int playColor = ((Number) playColorArg).intValue();
                    Number backgroundColorArg = (Number) methodCall.argument("backgroundColor");
                    final Integer backgroundColor = backgroundColorArg != null ? Integer.valueOf(backgroundColorArg.intValue()) : null;
                    Number opacityArg = (Number) methodCall.argument("opacity");
                    final Integer opacity = opacityArg != null ? Integer.valueOf(opacityArg.intValue()) : null;
                    Number radiusArg = (Number) methodCall.argument("radius");
                    final Integer radius = radiusArg != null ? Integer.valueOf(radiusArg.intValue()) : null;
                    final Boolean photo = (Boolean) methodCall.argument("photo");
                    final Boolean photoClick = (Boolean) methodCall.argument("photoClick");
                    final Boolean photoWake = (Boolean) methodCall.argument("photoWake");
                    final Boolean showPlay = (Boolean) methodCall.argument("showPlay");
                    final Boolean showName = (Boolean) methodCall.argument("showName");
                    Number nameBackgroundColorArg = (Number) methodCall.argument("nameBackgroundColor");
                    final Integer nameBackgroundColor = nameBackgroundColorArg != null ? Integer.valueOf(nameBackgroundColorArg.intValue()) : null;
                    Number nameOpacityArg = (Number) methodCall.argument("nameOpacity");
                    final Integer nameOpacity = nameOpacityArg != null ? Integer.valueOf(nameOpacityArg.intValue()) : null;
                    Object rawArguments = methodCall.arguments;
                    rawArguments.getClass();
                    // The raw argument map, handed to OverlaySettings and checked for
                    // "singleTapOpens". The getClass call above throws when the call carried no
                    // arguments.
                    final Map arguments = (Map) rawArguments;
                    WidgetPhotos widgetPhotos = WidgetPhotos.INSTANCE;
                    // Holding the WidgetPhotos singleton during the check, photo removal, commit
                    // and update keeps this sequence from interleaving with any other block
                    // synchronized on that object.
                    synchronized (widgetPhotos) {
                        int[] widgetIds = WidgetHelper.getWidgetIds(activity);
                        // A widget id that is no longer among the placed widgets is rejected
                        // before anything is written.
                        if (!ArrayUtils.contains(widgetIds, widgetId)) {
                            throw new IllegalArgumentException("Ten wid\u017cet zosta\u0142 usuni\u0119ty z pulpitu.");
                        }
                        SharedPreferences prefs = activity.getSharedPreferences("widgets", Context.MODE_PRIVATE);
                        // A Boolean singleTapOpens that differs from the stored value (default
                        // false) clears the widget's state through WidgetHelper. A non-Boolean or
                        // an equal value leaves the state alone.
                        if ((arguments.get("singleTapOpens") instanceof Boolean) && !WidgetHelper.objectsEqual(arguments.get("singleTapOpens"), Boolean.valueOf(prefs.getBoolean("singleTapOpens." + widgetId, false)))) {
                            WidgetHelper.clearWidgetState(activity, widgetId);
                        }
                        // Turning the photo option on or off drops any stored photo. Passing the
                        // same value as stored keeps the photo.
                        if (photo != null && !photo.equals(Boolean.valueOf(prefs.getBoolean("photo." + widgetId, false)))) {
                            widgetPhotos.removePhoto(activity, widgetId);
                        }
                        // All overlay and appearance values go into one editor and one commit, so
                        // they are written together. A failed commit throws, and the widget is not
                        // updated.
                        SharedPreferences.Editor editor = prefs.edit();
                        OverlaySettings.saveSettings(editor, prefs, widgetId, arguments);
                        // Colors are forced opaque by keeping the low 24 bits and setting the
                        // alpha byte, so 0x00123456 is stored as 0xFF123456. The two opacities go
                        // through FileIo.clamp with bounds 0 and 100, and the radius with bounds 0
                        // and 48.
                        if (!editor.putBoolean("photo." + widgetId, photo != null ? photo.booleanValue() : prefs.getBoolean("photo." + widgetId, false)).putBoolean("photoClick." + widgetId, photoClick != null ? photoClick.booleanValue() : prefs.getBoolean("photoClick." + widgetId, true)).putBoolean("photoWake." + widgetId, photoWake != null ? photoWake.booleanValue() : prefs.getBoolean("photoWake." + widgetId, false)).putBoolean("showPlay." + widgetId, showPlay != null ? showPlay.booleanValue() : prefs.getBoolean("showPlay." + widgetId, true)).putBoolean("showName." + widgetId, showName != null ? showName.booleanValue() : prefs.getBoolean("showName." + widgetId, true)).putInt("nameBackgroundColor." + widgetId, ((nameBackgroundColor != null ? nameBackgroundColor.intValue() : prefs.getInt("nameBackgroundColor." + widgetId, Color.BLACK)) & 16777215) | (-16777216)).putInt("nameOpacity." + widgetId, FileIo.clamp(nameOpacity != null ? nameOpacity.intValue() : prefs.getInt("nameOpacity." + widgetId, 0), 0, 100)).putInt("backgroundColor." + widgetId, ((backgroundColor != null ? backgroundColor.intValue() : prefs.getInt("backgroundColor." + widgetId, -15327962)) & 16777215) | (-16777216)).putInt("opacity." + widgetId, FileIo.clamp(opacity != null ? opacity.intValue() : prefs.getInt("opacity." + widgetId, 95), 0, 100)).putInt("radius." + widgetId, FileIo.clamp(radius != null ? radius.intValue() : prefs.getInt("radius." + widgetId, 22), 0, 48)).putInt("textColor." + widgetId, (textColor & 16777215) | (-16777216)).putInt("playColor." + widgetId, (playColor & 16777215) | (-16777216)).commit()) {
                            throw new IllegalStateException("Nie mo\u017cna zapisa\u0107 wygl\u0105du wid\u017cetu.");
                        }
                        // Redraws only this widget, and only after the commit succeeded.
                        WidgetHelper.updateWidget(activity, widgetId);
                    }
                    WakeSupport wakeSupport = WakeSupport.INSTANCE;
                    // Checked after the lock is released, then returned to the caller alongside
                    // photoUpdated.
                    boolean wakeAvailable = wakeSupport.isWakeAvailable(activity);
                    boolean photoUpdated = true;
                    // A capture runs only when the photo option goes from off to on in this call;
                    // otherwise photoUpdated stays true. For example, a stored off with photo true
                    // triggers a manual capture, and its result becomes photoUpdated.
                    if (!hadPhoto && WidgetHelper.objectsEqual(methodCall.argument("photo"), Boolean.TRUE)) {
                        photoUpdated = WidgetPhotos.captureWidgets(activity, new int[]{widgetId}, CaptureTrigger.MANUAL);
                    }
                    return MapUtils.mapOf(new Pair[]{new Pair("photoUpdated", Boolean.valueOf(photoUpdated)), new Pair("wakeAvailable", Boolean.valueOf(wakeAvailable))});
                }
                case 3: {
                    Object widgetIdArg = methodCall.argument("widgetId");
                    // Only the requested widget is captured; a failed capture fails the call with
                    // a message for the user.
                    int[] widgetIds = {((Number) widgetIdArg).intValue()};
                    if (!WidgetPhotos.captureWidgets(activity, widgetIds, CaptureTrigger.MANUAL)) {
                        Logger.toast("Nie mo\u017cna pobra\u0107 zdj\u0119cia. Otw\u00f3rz kamer\u0119 z wid\u017cetu i spr\u00f3buj ponownie.");
                    }
                    return null;
                }
                case 4: {
                    Boolean mainArg = (Boolean) methodCall.argument("main");
                    // main and vca default to false when absent, not to their stored values, so a
                    // call without them writes false.
                    final boolean main = mainArg != null ? mainArg.booleanValue() : false;
                    Boolean vcaArg = (Boolean) methodCall.argument("vca");
                    final boolean vca = vcaArg != null ? vcaArg.booleanValue() : false;
                    Number accentArg = (Number) methodCall.argument("accent");
                    // Without an accent argument the stored accent is reused. It is made opaque
                    // here and again when written.
                    final int accent = accentArg != null ? accentArg.intValue() : (activity.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) & 16777215) | (-16777216);
                    Boolean preloadArg = (Boolean) methodCall.argument("preload");
                    // preload and transition fall back to the current values from WidgetHelper, so
                    // omitting them keeps the existing choice.
                    final boolean preload = preloadArg != null ? preloadArg.booleanValue() : WidgetHelper.isPreloadEnabled(activity);
                    String transition = (String) methodCall.argument("transition");
                    if (transition == null) {
                        transition = WidgetHelper.getTransition(activity).key;
                    }
                    final String name = transition;
                    activity.getClass();
                    // Only transitions from the known list may be stored
                    EnumList transitions = TransitionEffect.ENTRIES;
                    boolean known = false;
                    // Linear scan of TransitionEffect.ENTRIES for an entry whose key equals name.
                    // An unmatched name is logged, and the method returns before anything is
                    // written.
                    if (!transitions.isEmpty()) {
                        EnumListIterator transitionIterator = new EnumListIterator(0, transitions);
                        while (transitionIterator.hasNext()) {
                            if (((TransitionEffect) transitionIterator.next()).key.equals(name)) {
                                known = true;
                                break;
                            }
                        }
                    }
                    if (!known) {
                        Logger.log("Nieznany efekt przewijania.");
                        return null;
                    }
                    // All five playback values are committed at once. Only a successful commit
                    // refreshes every widget.
                    if (activity.getSharedPreferences("playback", Context.MODE_PRIVATE).edit().putString("transition", name).putBoolean("preload", preload).putBoolean("main", main).putBoolean("vca", vca).putInt("accent", (accent & 16777215) | (-16777216)).commit()) {
                        WidgetHelper.updateAllWidgets(activity);
                        return null;
                    }
                    Logger.toast("Nie mo\u017cna zapisa\u0107 ustawie\u0144.");
                    return null;
                }
                default: {
                    RecorderConfigManager configManager = RecorderConfigManager.INSTANCE;
                    // In the default branch the arguments object itself is the JSON text, and a
                    // non-String value fails the cast.
                    Object rawArguments = methodCall.arguments;
                    rawArguments.getClass();
                    String json = (String) rawArguments;
                    // Locking the RecorderConfigManager singleton serializes the size check,
                    // validation, encryption and file write with any other block synchronized on
                    // it.
                    synchronized (configManager) {
                        activity.getClass();
                        Charset charset = java.nio.charset.StandardCharsets.UTF_8;
                        // Reject payloads larger than 4 MiB
                        if (json.getBytes(charset).length > 4194304) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Parsed only to make sure the payload is a valid JSON array
                        new JSONArray(json);
                        // In encrypt mode without explicit parameters, the GCM cipher generates
                        // its own IV, and getIV returns it. Anyone decrypting must split that IV
                        // off the front of the stored bytes.
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        cipher.init(Cipher.ENCRYPT_MODE, RecorderConfigManager.getCipherKey());
                        byte[] iv = cipher.getIV();
                        byte[] encrypted = cipher.doFinal(json.getBytes(charset));
                        // The IV is stored in front of the ciphertext
                        byte[] payload = ArrayUtils.plus(iv, encrypted);
                        // AtomicFile writes to a separate file and replaces recorders.enc only in
                        // finishWrite. On failure, failWrite discards the partial write, the
                        // exception is rethrown, and the previous file remains.
                        AtomicFile file = new AtomicFile(new File(activity.getFilesDir(), "recorders.enc"));
                        FileOutputStream stream = file.startWrite();
                        try {
                            stream.write(payload);
                            file.finishWrite(stream);
                        } catch (Exception e) {
                            file.failWrite(stream);
                            throw e;
                        }
                    }
                    // Widgets are refreshed only after the file write succeeded, outside the lock.
                    WidgetHelper.updateAllWidgets(activity);
                    return null;
                }
            }
            } catch (Throwable thrown) {
                // Rethrows the original throwable without wrapping it. The throw keyword satisfies
                // the compiler, because sneakyThrow never returns normally.
                throw sneakyThrow(thrown);
            }
        }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time.
        // The compiler therefore accepts a checked throwable here without a throws clause on
        // invoke.
        throw (T) thrown;
    }
}
