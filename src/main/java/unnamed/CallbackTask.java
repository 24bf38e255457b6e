/*
 * Reads the shared font list and posts the follow-up to the activity's handler, so the result is
 * delivered on that handler's thread. If loading the list throws any Exception or a LinkageError,
 * a failure task is posted to the same handler instead.
 */
package unnamed;

import java.util.List;

import pl.welsano.xvms_mobile.MainActivity;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ResultCallback result;
    public final String family;
    public final String sample;

    public CallbackTask(MainActivity activity, ResultCallback result, String family, String sample, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
        this.family = family;
        this.sample = sample;
    }

    @Override
    public final void run() {
        try {
            List fonts = (List) FontFamilies.registry.getValue();
            activity.handler.post(new PreviewTask2(activity, result, fonts, family, sample, 1));
        } catch (Exception | LinkageError e) {
            activity.handler.post(new RunnableTask(3, activity, result));
        }
    }
}
