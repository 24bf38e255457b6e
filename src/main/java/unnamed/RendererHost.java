/*
 * Holds a Flutter renderer in a public field that callers set and read directly.
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class RendererHost {
    public FlutterRenderer flutterRenderer;
}
