/*
 * Keeps each home-screen camera widget's settings in the private "widgets" preferences file, where
 * every key is a setting name, a dot and the widget id. Update and option-change callbacks pass
 * each id to WidgetHelper.updateWidget. A broadcast with the "pl.welsano.xvms.PINNED" action saves
 * a recorder and channel for one widget and then updates it. Deletion removes a widget's keys and
 * photo, and a restore copies the old ids' values to the new ids. WakeSupport.refresh runs after
 * batch updates, deletions and restores.
 */
package pl.welsano.xvms_mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import java.util.ArrayList;

import unnamed.ArrayUtils;
import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.OverlaySettings;
import unnamed.Pair;
import unnamed.PrefsUtils;
import unnamed.WakeSupport;
import unnamed.WidgetHelper;
import unnamed.WidgetPhotos;

public final class CameraWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is handled on its own; an empty array skips straight to the single refresh
        // below.
        for (int widgetId : appWidgetIds) {
            WidgetHelper.updateWidget(context, widgetId);
        }
        WakeSupport.INSTANCE.refresh(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetHelper.updateWidget(context, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks before the custom action is checked.
        if (WidgetHelper.objectsEqual(intent.getAction(), "pl.welsano.xvms.PINNED")) {
            // A missing id reads as -1 and a missing recorder as null, and the check below ignores
            // the broadcast if either is absent. A missing channel defaults to 1.
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            String recorder = intent.getStringExtra("recorder");
            if (recorder != null && appWidgetId >= 0) {
                WidgetHelper.saveWidgetChannel(context, appWidgetId, recorder, intent.getIntExtra("channel", 1));
                WidgetHelper.updateWidget(context, appWidgetId);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // One editor serves every deleted id and is applied once at the end, so all removals are
        // written as a single batch.
        SharedPreferences.Editor e = context.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit();
        for (int widgetId : appWidgetIds) {
            WidgetPhotos.INSTANCE.removePhoto(context, widgetId);
            // The fixed names are joined with OverlaySettings.allKeys, and each gets "." plus the
            // id appended; for widget 7, "opacity" becomes "opacity.7". The cast is needed because
            // the joined list holds plain Objects.
            for (Object key : ListUtils.plus(
                    ArrayUtils.asList(new String[]{"id", "channel", "textColor", "playColor", "backgroundColor", "opacity", "radius", "photo", "photoClick", "photoWake", "photoRevision", "showPlay", "showName", "nameBackgroundColor", "nameOpacity"}),
                    OverlaySettings.allKeys)) {
                e.remove((String) key + "." + widgetId);
            }
        }
        e.apply();
        WakeSupport.INSTANCE.refresh(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // Pair every old widget id with the new id assigned to it, in order.
        Iterable newIds = ArrayUtils.asIterable(newWidgetIds);
        int length = oldWidgetIds.length;
        ArrayList<Pair> mappings = new ArrayList<>(Math.min(CollectionUtils.sizeOrDefault(newIds), length));
        int index = 0;
        for (Object restoredId : newIds) {
            // The pairing stops at the shorter array: old [3, 4, 5] with new [10, 11] gives (3,10)
            // and (4,11), and old id 5 is never copied.
            if (index >= length) {
                break;
            }
            mappings.add(new Pair(oldWidgetIds[index], restoredId));
            index++;
        }
        for (Pair mapping : mappings) {
            // Both halves of the Pair are boxed values, so they are unboxed through Number.
            int oldId = ((Number) mapping.first).intValue();
            int newId = ((Number) mapping.second).intValue();
            SharedPreferences oldSharedPreferences = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
            String oldRecorder = oldSharedPreferences.getString("id." + oldId, "");
            // A missing old recorder is saved as an empty string.
            String recorder = oldRecorder == null ? "" : oldRecorder;
            WidgetHelper.saveWidgetChannel(context, newId, recorder, PrefsUtils.getPrefixedInt("channel.", oldId, oldSharedPreferences, 1));
            // Old and new ids live in the same file, so one preferences object is both the source
            // and the target. Values are read from the old keys and written under the new ones,
            // and the old keys stay in place.
            SharedPreferences.Editor edit = oldSharedPreferences.edit();
            OverlaySettings.saveSettings(edit, oldSharedPreferences, newId, OverlaySettings.loadSettings(oldSharedPreferences, oldId));
            // When an old value is missing, the shown default is written instead (for example
            // opacity 95 and radius 22), so the new widget always gets a full set of keys.
            edit.putInt(PrefsUtils.key(newId, "textColor."), PrefsUtils.getPrefixedInt("textColor.", oldId, oldSharedPreferences, Color.WHITE));
            edit.putInt(PrefsUtils.key(newId, "playColor."), PrefsUtils.getPrefixedInt("playColor.", oldId, oldSharedPreferences, Color.WHITE));
            edit.putInt(PrefsUtils.key(newId, "backgroundColor."), PrefsUtils.getPrefixedInt("backgroundColor.", oldId, oldSharedPreferences, -15327962));
            edit.putInt(PrefsUtils.key(newId, "opacity."), PrefsUtils.getPrefixedInt("opacity.", oldId, oldSharedPreferences, 95));
            edit.putInt(PrefsUtils.key(newId, "radius."), PrefsUtils.getPrefixedInt("radius.", oldId, oldSharedPreferences, 22));
            edit.putBoolean(PrefsUtils.key(newId, "photo."), PrefsUtils.getPrefixedBoolean("photo.", oldId, oldSharedPreferences, false));
            edit.putBoolean(PrefsUtils.key(newId, "photoClick."), PrefsUtils.getPrefixedBoolean("photoClick.", oldId, oldSharedPreferences, true));
            edit.putBoolean(PrefsUtils.key(newId, "showPlay."), PrefsUtils.getPrefixedBoolean("showPlay.", oldId, oldSharedPreferences, true));
            edit.putBoolean(PrefsUtils.key(newId, "showName."), PrefsUtils.getPrefixedBoolean("showName.", oldId, oldSharedPreferences, true));
            edit.putInt(PrefsUtils.key(newId, "nameBackgroundColor."), PrefsUtils.getPrefixedInt("nameBackgroundColor.", oldId, oldSharedPreferences, Color.BLACK));
            edit.putInt(PrefsUtils.key(newId, "nameOpacity."), PrefsUtils.getPrefixedInt("nameOpacity.", oldId, oldSharedPreferences, 0));
            edit.putBoolean(PrefsUtils.key(newId, "photoWake."), PrefsUtils.getPrefixedBoolean("photoWake.", oldId, oldSharedPreferences, false));
            // apply updates the in-memory preferences at once, so any read of this file during the
            // update below already sees the copied values.
            edit.apply();
            WidgetHelper.updateWidget(context, newId);
        }
        WakeSupport.INSTANCE.refresh(context);
    }
}
