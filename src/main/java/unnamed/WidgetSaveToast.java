/*
 * Reports the outcome of a widget photo save as a short Polish toast: success says the picture was
 * saved under Pictures/xVMS, failure says the camera photo could not be fetched.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import pl.welsano.xvms_mobile.WidgetSaveJob;

public final class WidgetSaveToast implements Runnable {
    public final int code;
    public final WidgetSaveJob job;

    public WidgetSaveToast(WidgetSaveJob job, int code) {
        this.code = code;
        this.job = job;
    }

    @Override
    public final void run() {
        // The job itself serves as the Context. Toasts use its application context.
        Context context = this.job;
        // Only 0 counts as success; every other code, negative included, shows the same failure
        // message.
        switch (this.code) {
            case 0:
                Toast.makeText(context.getApplicationContext(), "Zapisano zdj\u0119cie w Pictures/xVMS", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(context.getApplicationContext(), "Nie mo\u017cna pobra\u0107 zdj\u0119cia kamery.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
