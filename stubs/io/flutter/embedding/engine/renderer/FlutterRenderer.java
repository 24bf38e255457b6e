// Stands in for io.flutter.embedding.engine.renderer.FlutterRenderer (Flutter engine's renderer).
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public class FlutterRenderer {
    public final FlutterJNI flutterJNI;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }
}
