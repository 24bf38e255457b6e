// Stands in for io.flutter.view.AccessibilityBridge (Flutter's semantics-to-accessibility bridge).
package io.flutter.view;

/**
 * Both methods do nothing here, unlike Flutter's.
 */
public class AccessibilityBridge {
    public boolean isReleased;
    public unnamed.AccessibilityCallback hoveredObject;
    public unnamed.FrameAction onAccessibilityChangeListener;

    public void setAccessibleNavigation(boolean accessibleNavigation) {
    }

    public void sendAccessibilityEvent(int virtualViewId, int eventType) {
    }
}
