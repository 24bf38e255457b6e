package unnamed;

import android.content.Context;
import android.widget.Toast;

import pl.welsano.xvms_mobile.WidgetSaveJob;

/**
 * Shows the outcome of a WidgetSaveJob: code 0 means the photo was saved, and any other code means
 * failure.
 */
public final class WidgetSaveToast implements Runnable {
    public final int code;
    public final WidgetSaveJob job;

    public WidgetSaveToast(WidgetSaveJob job, int i) {
        this.code = i;
        this.job = job;
    }

    @Override
    public final void run() {
        int i = this.code;
        // The job itself serves as the Context. Toasts use its application context with duration
        // 0, which is LENGTH_SHORT.
        Context context = this.job;
        switch (i) {
            case 0:
                Toast.makeText(context.getApplicationContext(), "Zapisano zdj\u0119cie w Pictures/xVMS", 0).show();
                return;
            default:
                Toast.makeText(context.getApplicationContext(), "Nie mo\u017cna pobra\u0107 zdj\u0119cia kamery.", 0).show();
                return;
        }
    }
}
