/*
 * Reacts to the boot-completed and own-package-replaced broadcasts by handing the context to
 * WakeSupport.INSTANCE.schedule, and ignores every other action.
 */
package pl.welsano.xvms_mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.WakeSupport;
import unnamed.WidgetHelper;

/** Schedules widget work again after boot or an app update. */
public final class WidgetPhotoBootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (WidgetHelper.objectsEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)
                || WidgetHelper.objectsEqual(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) {
            WakeSupport.INSTANCE.schedule(context);
        }
    }
}
