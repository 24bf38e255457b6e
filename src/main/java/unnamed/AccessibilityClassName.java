/*
 * Accessibility node step that overwrites the class name a node reports with a fixed string given
 * at construction.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityClassName extends RecorderConfigManager {
    public final String className;

    public AccessibilityClassName(String className) {
        super(16);
        this.className = className;
    }

    @Override
    public final void onAccessibilityNode(AccessibilityNodeInfo accessibilityNodeInfo, AccessibilityCallback accessibilityCallback) {
        // The callback is ignored, and whatever class name the node already carried is replaced.
        accessibilityNodeInfo.setClassName(this.className);
    }
}
