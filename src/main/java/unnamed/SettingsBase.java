/*
 * Abstract base whose subclasses supply a Settings2 through createSettings.
 */
package unnamed;

public abstract class SettingsBase {

    public abstract Settings2 createSettings();

    public SettingsBase() {
        this(new Settings2());
    }

    public SettingsBase(Settings2 settings) {

    }

    public final void reset() {
    }
}
