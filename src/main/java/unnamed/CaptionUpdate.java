package unnamed;

import pl.welsano.xvms_mobile.FloatingCameraService;

/**
 * Shows a text in the floating window's caption while its stream session is still current.
 */
public final class CaptionUpdate implements Runnable {
    public final FloatingCameraService service;
    public final int sessionId;
    public final String text;

    public CaptionUpdate(FloatingCameraService service, int sessionId, String text) {
        this.service = service;
        this.sessionId = sessionId;
        this.text = text;
    }

    @Override
    public final void run() {
        if (sessionId == service.sessionId && service.captionView != null) {
            service.captionView.setText(text);
        }
    }
}
