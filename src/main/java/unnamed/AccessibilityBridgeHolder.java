/*
 * A mutable box for one Flutter AccessibilityBridge, null until assigned.
 */
package unnamed;

import io.flutter.view.AccessibilityBridge;

public final class AccessibilityBridgeHolder {
    public AccessibilityBridge bridge;
}
