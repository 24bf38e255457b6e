package unnamed;

import android.view.WindowInsets;

public class WindowInsetsCompatBuilder extends SettingsBase {
    public final WindowInsets.Builder builder = WindowUtils.newInsetsBuilder();

    @Override // unnamed.SettingsBase
    public Settings2 createSettings() {
        // reset runs before build; root insets are cleared on the result.
        reset();
        Settings2 w = Settings2.wrap(this.builder.build());
        w.impl.setRootInsets(null);
        return w;
    }
}
