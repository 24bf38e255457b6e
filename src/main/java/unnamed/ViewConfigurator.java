package unnamed;

import android.content.Context;

/**
 * configureWith also receives a context and an app config provider.
 */
public interface ViewConfigurator {
    void configure(ViewConfig config);

    void configureWith(Context context, AppConfigProvider appConfigProvider, ViewConfig config);
}
