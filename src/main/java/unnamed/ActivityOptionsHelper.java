package unnamed;

import android.app.ActivityOptions;

/** Background-start options for the PendingIntent that opens the camera from the widget. */
public final class ActivityOptionsHelper {
    private ActivityOptionsHelper() {
    }

    public static void applyCreatorBypass(ActivityOptions options) {
        options.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    public static void applyBackgroundStart(ActivityOptions options) {
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
