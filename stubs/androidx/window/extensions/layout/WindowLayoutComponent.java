// Stand-in for androidx.window.extensions.layout.WindowLayoutComponent (window extensions, vendor-supplied).
package androidx.window.extensions.layout;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;

/**
 * Lacks the library's Activity-based listener overloads.
 */
public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Context context, Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer);
}
