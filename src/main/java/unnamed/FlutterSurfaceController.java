/*
 * Holds the state for platform views over a Flutter surface: view and wrapper registries, pending
 * lists, an active id set and surface objects, all public and starting empty or null. Its own
 * methods only attach or clear the accessibility bridge on accessibilityHolder, answer that no id
 * is a virtual view, and check an id against views.
 */
package unnamed;

import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceControl;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.AccessibilityBridge;

import java.util.ArrayList;
import java.util.HashSet;

public final class FlutterSurfaceController implements SurfaceHooks {
    public HostContext hostContext;
    public ViewRegistry registry;
    public FlutterViewHost flutterView;
    public FrameAction pendingAction;
    public FlutterJNI flutterJni = null;
    public Surface surface = null;
    public SurfaceControl surfaceControl = null;
    public final HashSet activeIds = new HashSet<>();
    /**
     * Built during field initialisation with this controller as its argument.
     */
    public final FrameAction frameAction = new FrameAction(21, this);
    public final AccessibilityBridgeHolder accessibilityHolder = new AccessibilityBridgeHolder();
    public final SparseArray views = new SparseArray<>();
    public final SparseArray viewWrappers = new SparseArray<>();
    public final ArrayList pendingViews = new ArrayList<>();
    public final ArrayList pendingWrappers = new ArrayList<>();

    /**
     * The shared default MethodCallMessage is created once; later instances reuse it.
     */
    public FlutterSurfaceController() {
        if (MethodCallMessage.defaultInstance == null) {
            MethodCallMessage.defaultInstance = new MethodCallMessage(11);
        }
    }

    @Override
    public final void attachBridge(AccessibilityBridge bridge) {
        accessibilityHolder.bridge = bridge;
    }

    @Override
    public final boolean isVirtualView(int id) {
        // Returns false for every id.
        return false;
    }

    @Override
    public final void checkView(int id) {
        // An id absent from views returns quietly, while an id that is present leads to
        // Logger.fail().
        if (this.views.get(id) == null) {
            return;
        }
        Logger.fail();
    }

    @Override
    public final void detachBridge() {
        // Drops the bridge stored by attachBridge; a later attach stores a new one.
        accessibilityHolder.bridge = null;
    }
}
