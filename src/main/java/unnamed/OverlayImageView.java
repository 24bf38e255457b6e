/*
 * Abstract View that also serves as a FlutterSurface and holds an ImageReader field for
 * subclasses.
 */
package unnamed;

import android.content.Context;
import android.media.ImageReader;
import android.view.View;

public abstract class OverlayImageView extends View implements FlutterSurface {
    public ImageReader reader;

    public OverlayImageView(Context context) {
        super(context);
    }
}
