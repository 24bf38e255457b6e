/*
 * Listener that runs its task when the Flutter UI is reported as displayed, then removes itself
 * from the renderer's JNI listeners, skipping removal when the renderer has no FlutterRenderer;
 * the no-longer-displayed event is ignored.
 */
package unnamed;

public final class DisplayListenerTask implements ViewTeardown {

    public final RendererHost renderer;

    public final Runnable task;

    public DisplayListenerTask(RendererHost rendererHost, Runnable runnable) {
        this.renderer = rendererHost;
        this.task = runnable;
    }

    @Override
    public final void onFlutterUiNoLongerDisplayed() {
    }

    @Override
    public final void onFlutterUiDisplayed() {
        this.task.run();
        io.flutter.embedding.engine.renderer.FlutterRenderer flutterRenderer = this.renderer.flutterRenderer;
        if (flutterRenderer != null) {
            flutterRenderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
        }
    }
}
