/*
 * Handles the widget's save broadcast. It looks up the widget's current Ticket through
 * WidgetPhotos with a MANUAL trigger and returns quietly when there is none or saving is disabled.
 * Otherwise it clears the widget state and then either schedules the save directly or, without
 * storage permission, starts WidgetSavePermissionActivity with the ticket in its extras.
 */
package pl.welsano.xvms_mobile;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CaptureTrigger;
import unnamed.Ticket;
import unnamed.WidgetHelper;
import unnamed.WidgetPhotos;
import unnamed.WidgetUtil;

/**
 * Receives save taps from the widget and schedules the save, asking for
 * storage permission first when it is missing.
 */
public final class WidgetSaveReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!WidgetHelper.objectsEqual(intent.getAction(), "pl.welsano.xvms.WIDGET_SAVE")) {
            return;
        }

        // -1 stands for a missing id and is passed to getRequest unchanged.
        int widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1
        );
        Ticket saveRequest = WidgetPhotos.INSTANCE.getRequest(
                context,
                widgetId,
                CaptureTrigger.MANUAL
        );
        if (saveRequest == null || !WidgetUtil.isSaveEnabled(context, saveRequest)) {
            return;
        }

        // Cleared before either branch, so it happens whether the save is scheduled now or handed
        // to the permission activity.
        WidgetHelper.clearWidgetState(context, widgetId);

        if (WidgetUtil.hasStoragePermission(context)) {
            WidgetUtil.scheduleSave(context, saveRequest);
            return;
        }

        Intent permissionIntent = WidgetUtil.putWidgetExtras(
                new Intent(context, WidgetSavePermissionActivity.class),
                saveRequest
        );

        // NEW_TASK is required because a receiver's context is not an activity.
        context.startActivity(permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
