/*
 * Does nothing once the request is closed. Otherwise it captures a picture from the stream into
 * the app cache directory and hands it to WidgetPhotos for the ticket. The ticket's widget is
 * refreshed only when storing reports success.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stores a picture of the opened camera for the widget that was tapped to open it.
 */
public final class ScreenshotTask implements Runnable {
    public final CameraRequest request;
    public final HikvisionCameraStream stream;
    public final VideoPager pager;
    public final Ticket ticket;
    public final int kind;

    public ScreenshotTask(CameraRequest request, HikvisionCameraStream stream, VideoPager pager, Ticket ticket, int kind) {
        this.request = request;
        this.stream = stream;
        this.pager = pager;
        this.ticket = ticket;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (request.closed.get()) {
            return;
        }
        try {
            Context context = pager.getContext();
            File file = stream.captureJpeg(context.getCacheDir());
            try {
                if (WidgetPhotos.INSTANCE.storePhoto(context, ticket, file)) {
                    WidgetHelper.updateWidget(context, ticket.widget);
                }
            } finally {
                // Runs in finally, so the temporary capture is deleted whether storing succeeded,
                // returned false or threw.
                file.delete();
            }
        } catch (Exception | LinkageError e) {
            Log.w("xVMSWidget", "Widget photo: " + e.getClass().getSimpleName());
        }
    }
}
