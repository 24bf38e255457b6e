/*
 * An abstract FrameLayout holding the current surface, an overlay image view and a render host.
 * Each field is null until other code assigns it.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class FlutterViewHost extends FrameLayout {
    public FlutterSurface currentSurface;
    public OverlayImageView overlayView;
    public Listener renderHost;

    public FlutterViewHost(Context context) {
        super(context);
    }
}
