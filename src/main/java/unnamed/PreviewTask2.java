/*
 * Runs one of two jobs picked by type, taking its inputs from five untyped slots whose classes
 * depend on that type. Type 0 captures a JPEG from a camera stream into the cache directory and
 * saves it to the gallery. It then posts either the saved result or the error to a photo callback
 * through the pager's handler. Other types build a font picker dialog on MainActivity, show it,
 * and record it as the activity's active dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.util.List;

import pl.welsano.xvms_mobile.MainActivity;

public final class PreviewTask2 implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public PreviewTask2(Object first, Object second, Object third, Object fourth, Object fifth, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String result;
        switch (this.type) {
            case 0:
                CameraRequest cameraRequest = (CameraRequest) this.first;
                HikvisionCameraStream hikvisionCameraStream = (HikvisionCameraStream) this.second;
                VideoPager videoPager = (VideoPager) this.third;
                TaskHolder snapshotTarget = (TaskHolder) this.fourth;
                final PhotoCallback photoCallback = (PhotoCallback) this.fifth;
                try {
                    // A closed request fails before any capture with an IllegalStateException,
                    // which the Exception handler below reports to the callback.
                    if (cameraRequest.closed.get()) {
                        throw new IllegalStateException("Podgl\u0105d zosta\u0142 zamkni\u0119ty.");
                    }
                    File photo = hikvisionCameraStream.captureJpeg(videoPager.getContext().getCacheDir());
                    try {
                        // saveToGallery gets the target id along with the file, and the string it
                        // returns is what the callback receives on success.
                        result = WidgetUtil.saveToGallery(videoPager.getContext(), photo, snapshotTarget.id);
                    } finally {
                        // the temporary capture is removed whether saving worked or not
                        photo.delete();
                    }
                    videoPager.handler.post(new RunnableTask(1, photoCallback, result));
                } catch (Exception e) {
                    videoPager.handler.post(new RunnableTask(2, photoCallback, e));
                } catch (LinkageError unused) {
                    videoPager.handler.post(new NotifyRunnable(2, photoCallback));
                }
                return;
            default:
                final MainActivity mainActivity = (MainActivity) this.first;
                final ResultCallback resultCallback = (ResultCallback) this.second;
                final List fonts = (List) this.third;
                final String family = (String) this.fourth;
                final String sample = (String) this.fifth;
                // The dialog is shown only if the activity is still alive and its fontPickCallback
                // is still this callback, so a request replaced by a newer one is dropped without
                // notice.
                if (mainActivity.isDestroyed() || mainActivity.isFinishing() || mainActivity.fontPickCallback != resultCallback) {
                    return;
                }
                final FontListAdapter fontListAdapter = new FontListAdapter(fonts, mainActivity, family, sample);
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Czcionka wid\u017cetu");
                // Row taps go to ListClickHandler with the same font list the adapter shows, so a
                // row position maps to the matching entry.
                AlertDialog dialog = builder.setAdapter(fontListAdapter, new ListClickHandler(0, mainActivity, fonts))
                        .setNegativeButton("Anuluj", new ButtonClickHandler(mainActivity, 0))
                        .setOnCancelListener(new MainActivityCancelListener(mainActivity))
                        .create();
                dialog.setOnDismissListener(new DialogDismissHandler(0, mainActivity));
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    // The height is 75% of the screen, so a 2400 px tall display gives 1800 px.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mainActivity.getResources().getDisplayMetrics().heightPixels * 0.75f));
                }
                // The reference is stored only after show, so it always points at a dialog that
                // has been displayed.
                mainActivity.activeDialog = dialog;
                return;
        }
    }
}
