/*
 * Contract for a surface that attaches to and detaches from a renderer, and can pause and resume.
 */
package unnamed;

public interface FlutterSurface {
    void detach();

    void resume();

    void attach(io.flutter.embedding.engine.renderer.FlutterRenderer renderer);

    io.flutter.embedding.engine.renderer.FlutterRenderer getAttachedRenderer();

    void pause();
}
