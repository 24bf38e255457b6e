/*
 * Builds a Settings2 from the platform WindowInsets.Builder: it calls reset first, then clears the
 * root insets on the wrapped result.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsCompatBuilder extends SettingsBase {
    public final WindowInsets.Builder builder = WindowUtils.newInsetsBuilder();

    @Override
    public Settings2 createSettings() {
        reset();
        Settings2 insets = Settings2.wrap(this.builder.build());
        insets.impl.setRootInsets(null);
        return insets;
    }
}
