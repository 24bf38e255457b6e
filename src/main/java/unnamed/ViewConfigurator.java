package unnamed;

import android.content.Context;

/**
 * configureWith also receives a context and an app config provider.
 */
public interface ViewConfigurator {
    void configure(ValueConsumer config);

    void configureWith(Context context, CallbackExecutor appConfigProvider, ValueConsumer config);
}
