/*
 * Window insets wrapper around a platform WindowInsets whose setRootView ignores the view and
 * whose visibility check first maps the library inset type to the platform type.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class ConsumedWindowInsets extends WindowInsetsImpl {

    static {
        Settings2.wrap(WindowInsets.CONSUMED);
    }

    public ConsumedWindowInsets(Settings2 settings2, WindowInsets windowInsets) {
        super(settings2, windowInsets);
    }

    @Override
    public final void setRootView(View view) {
    }

    @Override
    public boolean isVisible(int type) {
        return this.insets.isVisible(InsetsTypeMapper.toPlatformType(type));
    }
}
