/*
 * Holds a Flutter renderer, two view controllers, a restoration channel and a set of disposables,
 * with no logic.
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.HashSet;

public class Listener {
    public FlutterRenderer renderer;
    public final HashSet disposables = new HashSet<>();
    public PrimaryViewController primaryViews;
    public SecondaryViewController secondaryViews;
    public RestorationChannel binding;
}
