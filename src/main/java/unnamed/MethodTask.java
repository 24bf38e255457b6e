/*
 * Runs producer off the main thread, then posts the outcome to the activity's handler:
 * RunnableTask kind 4 with the value, or kind 5 with an error message.
 */
package unnamed;

import pl.welsano.xvms_mobile.MainActivity;

public final class MethodTask implements Runnable {
    public final int kind;
    public final Callback producer;
    public final MainActivity activity;
    public final MethodCallMessage call;
    public final ResultCallback result;

    public MethodTask(Callback producer, MainActivity activity, MethodCallMessage call, ResultCallback result, int kind) {
        this.kind = kind;
        this.producer = producer;
        this.activity = activity;
        this.call = call;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            Object value = producer.invoke();
            activity.handler.post(new RunnableTask(4, result, value));
        } catch (Exception | LinkageError e) {
            // A null message falls back to toString: a message-less NullPointerException gives
            // "java.lang.NullPointerException".
            activity.handler.post(new RunnableTask(5, result, e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }
}
