/*
 * Hooks for attaching and detaching an accessibility bridge and for checking views by id.
 */
package unnamed;

import io.flutter.view.AccessibilityBridge;

public interface SurfaceHooks {
    void attachBridge(AccessibilityBridge bridge);

    boolean isVirtualView(int id);

    void checkView(int id);

    void detachBridge();
}
