/*
 * Pairs an activity with the consumer that receives its layout updates; info holds the latest
 * layout and stays null until assigned.
 */
package unnamed;

import android.app.Activity;

public final class ActivityLayoutEntry {
    public final Activity activity;
    public final ValueConsumer consumer;
    public LayoutInfo info;

    public ActivityLayoutEntry(Activity activity, CallbackExecutor executor, ValueConsumer consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }
}
