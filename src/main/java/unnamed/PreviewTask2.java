package unnamed;

import android.app.AlertDialog;
import android.view.Window;

import java.io.File;
import java.util.List;

import pl.welsano.xvms_mobile.MainActivity;

/**
 * Runs one of two jobs picked by type: 0 captures a snapshot from a camera stream and saves it,
 * and any other value shows the widget font picker. Each job casts the five slots to its own
 * types, so a wrong pairing throws ClassCastException in run().
 */
public final class PreviewTask2 implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public PreviewTask2(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String result;
        int i = this.type;
        Object obj = this.fifth;
        Object obj2 = this.fourth;
        Object obj3 = this.third;
        Object obj4 = this.second;
        Object obj5 = this.first;
        switch (i) {
            case 0:
                CameraRequest cameraRequest = (CameraRequest) obj5;
                HikvisionCameraStream hikvisionCameraStream = (HikvisionCameraStream) obj4;
                VideoPager videoPager = (VideoPager) obj3;
                TaskHolder snapshotTarget = (TaskHolder) obj2;
                final PhotoCallback photoCallback = (PhotoCallback) obj;
                try {
                    // The check comes before capture, so a closed preview throws here and is
                    // reported through the failure post below without touching the stream.
                    if (cameraRequest.closed.get()) {
                        throw new IllegalStateException("Podgl\u0105d zosta\u0142 zamkni\u0119ty.");
                    }
                    File captureJpeg = hikvisionCameraStream.captureJpeg(videoPager.getContext().getCacheDir());
                    try {
                        result = WidgetUtil.saveToGallery(videoPager.getContext(), captureJpeg, snapshotTarget.id);
                    } finally {
                        // the temporary capture is removed whether saving worked or not
                        captureJpeg.delete();
                    }
                    // The result and errors are posted to videoPager.handler, so photoCallback
                    // runs on that handler's thread rather than this one.
                    videoPager.handler.post(new RunnableTask(1, photoCallback, result));
                } catch (Exception e) {
                    videoPager.handler.post(new RunnableTask(2, photoCallback, e));
                } catch (LinkageError unused) {
                    videoPager.handler.post(new NotifyRunnable(2, photoCallback));
                }
                return;
            default:
                final MainActivity mainActivity = (MainActivity) obj5;
                final ResultCallback resultCallback = (ResultCallback) obj4;
                final List list = (List) obj3;
                final String str = (String) obj2;
                final String str2 = (String) obj;
                int i2 = MainActivity.ZERO_VALUE;
                // The dialog is shown only for the callback still stored in fontPickCallback, so a
                // request that a newer one has replaced, or that outlived its activity, does
                // nothing.
                if (mainActivity.isDestroyed() || mainActivity.isFinishing() || mainActivity.fontPickCallback != resultCallback) {
                    return;
                }
                final FontListAdapter fontListAdapter = new FontListAdapter(list, mainActivity, str, str2);
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Czcionka wid\u017cetu");
                AlertDialog create = builder.setAdapter(fontListAdapter, new ListClickHandler(0, mainActivity, list))
                        .setNegativeButton("Anuluj", new ButtonClickHandler(mainActivity, 0))
                        .setOnCancelListener(new MainActivityCancelListener(mainActivity))
                        .create();
                create.setOnDismissListener(new DialogDismissHandler(0, mainActivity));
                create.show();
                Window window = create.getWindow();
                if (window != null) {
                    // -1 is MATCH_PARENT for the width. The height is 75% of the screen, so a 2400
                    // px tall display gives 1800 px.
                    window.setLayout(-1, (int) (mainActivity.getResources().getDisplayMetrics().heightPixels * 0.75f));
                }
                mainActivity.activeDialog = create;
                return;
        }
    }
}
