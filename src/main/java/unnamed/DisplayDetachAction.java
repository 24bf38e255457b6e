/*
 * One-shot listener on the Flutter renderer. The first time Flutter UI is reported as displayed,
 * it removes itself, runs onDetach, and tears down the host's overlay image view. A report that
 * the UI is no longer displayed is ignored.
 */
package unnamed;

public final class DisplayDetachAction implements ViewTeardown {
    public final FlutterViewHost view;
    public final io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
    public final CompletionCallback onDetach;

    public DisplayDetachAction(FlutterViewHost view, io.flutter.embedding.engine.renderer.FlutterRenderer renderer, CompletionCallback onDetach) {
        this.view = view;
        this.renderer = renderer;
        this.onDetach = onDetach;
    }

    @Override
    public final void onFlutterUiNoLongerDisplayed() {}

    // Stops listening, runs the callback, then releases the overlay view unless it is the current surface.
    @Override
    public final void onFlutterUiDisplayed() {
        // The listener is removed before anything else, so later display events do not run the
        // callback or the teardown again.
        renderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
        onDetach.run();

        FlutterViewHost view = this.view;
        if (!(view.currentSurface instanceof OverlayImageView)) {
            OverlayImageView overlay = view.overlayView;
            if (overlay != null) {
                overlay.detach();
                // overlayView is read again after detach(), and the reader is closed and the view
                // removed only if the field is still non-null.
                overlay = view.overlayView;
                if (overlay != null) {
                    overlay.reader.close();
                    view.removeView(view.overlayView);
                    view.overlayView = null;
                }
            }
        }
    }
}
