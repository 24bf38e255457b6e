package unnamed;

import android.app.job.JobParameters;
import android.util.Log;

import java.util.Collections;

import pl.welsano.xvms_mobile.WidgetPhotoJob;

/**
 * Kind 3 takes the photo of one WidgetPhotoJob request on the photo executor, then posts kind 4 to
 * the main thread, which finishes the job if it is still the current one.
 */
public final class PhotoJobRunnable implements Runnable {
    public final JobStopFlag flag;
    public final WidgetPhotoJob service;
    public final Ticket request;
    public final int jobId;
    public final JobParameters params;
    public final int kind;

    public PhotoJobRunnable(JobStopFlag flag, WidgetPhotoJob service, Ticket request, int jobId, JobParameters params, int kind) {
        this.flag = flag;
        this.service = service;
        this.request = request;
        this.jobId = jobId;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                try {
                    if (!flag.stopped.get()) {
                        WidgetPhotos.captureRequests(service, Collections.singletonList(request), request.event);
                    }
                } catch (Exception e) {
                    Log.w("xVMSWidget", "Widget photo failed");
                } finally {
                    service.mainHandler.post(new PhotoJobRunnable(flag, service, request, jobId, params, 4));
                }
                return;
            default:
                WidgetPhotoJob.removeIfCurrent(service, jobId, flag, params);
                return;
        }
    }
}
