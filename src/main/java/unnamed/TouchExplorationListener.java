/*
 * Reacts to touch exploration being switched on or off for a Flutter accessibility bridge. It does
 * nothing once the bridge is released, clears navigation and hover state when exploration ends,
 * and then updates whether the Flutter view skips drawing.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import io.flutter.view.AccessibilityBridge;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityManager accessibilityManager;
    public final AccessibilityBridge bridge;

    public TouchExplorationListener(AccessibilityBridge bridge, AccessibilityManager accessibilityManager) {
        this.bridge = bridge;
        this.accessibilityManager = accessibilityManager;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
        AccessibilityBridge bridge = this.bridge;
        if (bridge.isReleased) {
            return;
        }
        if (!touchExplorationEnabled) {
            bridge.setAccessibleNavigation(false);
            // When touch exploration turns off, the hovered node gets a hover-exit event and is forgotten.
            AccessibilityCallback hovered = bridge.hoveredObject;
            if (hovered != null) {
                bridge.sendAccessibilityEvent(hovered.id, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                bridge.hoveredObject = null;
            }
        }
        FrameAction listener = bridge.onAccessibilityChangeListener;
        if (listener != null) {
            boolean isEnabled = this.accessibilityManager.isEnabled();
            // listener.target is cast to FlutterViewHost, so the change listener has to carry that
            // view.
            FlutterViewHost flutterView = (FlutterViewHost) listener.target;
            // Under software rendering the view always draws; otherwise it skips drawing only when
            // accessibility and touch exploration are both off, so enabled=false with
            // exploration=false gives willNotDraw=true.
            if (flutterView.renderHost.renderer.flutterJNI.getIsSoftwareRenderingEnabled()) {
                flutterView.setWillNotDraw(false);
            } else {
                flutterView.setWillNotDraw(!isEnabled && !touchExplorationEnabled);
            }
        }
    }
}
