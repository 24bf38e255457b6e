/*
 * A Callback that acts on the held activity according to kind, then returns kotlin Unit so callers
 * get a value either way.
 */
package unnamed;

import android.app.Activity;

/** Kind 2 finishes the activity (the "Anuluj" button of WidgetConfigActivity). */
public final class ActivityAction implements Callback {
    public final int kind;
    public final Activity activity;

    public ActivityAction(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 2:
                this.activity.finish();
                break;
            // Any kind other than 2 does nothing.
            default:
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
