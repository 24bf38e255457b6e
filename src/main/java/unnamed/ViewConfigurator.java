package unnamed;

import android.content.Context;

/**
 * addLayoutListener also receives the context whose layout is reported and an executor.
 */
public interface ViewConfigurator {
    void removeLayoutListener(ValueConsumer consumer);

    void addLayoutListener(Context context, CallbackExecutor executor, ValueConsumer consumer);
}
