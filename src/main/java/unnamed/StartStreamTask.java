/*
 * Looks up the recorder by id, posts a caption made of the recorder and camera names, and builds a
 * HikvisionCameraStream with the saved VCA setting. It then publishes the stream as the service's
 * player and starts it on the given holder. The session id is checked on entry and again after the
 * stream is built, so a session replaced in the meantime releases the new stream instead of taking
 * over. Every caption is posted through the service handler, tagged with this session id. Errors
 * go to fail, which releases the stream and posts an error caption.
 */
package unnamed;

import android.content.Context;
import android.view.SurfaceHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welsano.xvms_mobile.FloatingCameraService;

/**
 * Opens the floating window's stream on the service executor, with a login of its own.
 */
public final class StartStreamTask implements Runnable {
    public final FloatingCameraService service;
    public final int sessionId;
    public final String recorderId;
    public final int channel;
    public final boolean main;
    public final SurfaceHolder holder;

    public StartStreamTask(FloatingCameraService service, int sessionId, String recorderId, int channel, boolean main, SurfaceHolder holder) {
        this.service = service;
        this.sessionId = sessionId;
        this.recorderId = recorderId;
        this.channel = channel;
        this.main = main;
        this.holder = holder;
    }

    @Override
    public final void run() {
        FloatingCameraService service = this.service;
        // A newer session has already replaced this one, so the stale request does not connect.
        if (sessionId != service.sessionId) {
            return;
        }
        HikvisionCameraStream stream = null;
        try {
            JSONObject recorder = RecorderConfigManager.INSTANCE.findRecorderById(service, recorderId);
            if (recorder == null) {
                service.handler.post(new CaptionUpdate(service, sessionId, "Rejestrator zosta\u0142 usuni\u0119ty."));
                return;
            }
            String cameraName = PrefsUtils.defaultName(channel, "Kamera ");
            JSONArray cameras = recorder.optJSONArray("cameras");
            if (cameras != null) {
                // The loop does not stop at a match, so if several cameras list this channel the
                // last one's name wins. A camera without a name keeps the default.
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject camera = cameras.getJSONObject(i);
                    if (camera.optInt("channel") == channel) {
                        cameraName = camera.optString("name", cameraName);
                    }
                }
            }
            service.handler.post(new CaptionUpdate(service, sessionId, recorder.optString("name") + " \u00b7 " + cameraName));
            boolean vca = service.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("vca", false);
            stream = new HikvisionCameraStream(recorder, channel, main, vca, -1, null, 0x30);
            // The session may have changed while the stream was built, so it is checked again
            // before the stream is published.
            if (sessionId != service.sessionId) {
                stream.release();
                return;
            }
            // Set before start, so fail can find and clear it if start throws.
            service.player = stream;
            stream.start(holder);
        } catch (Exception e) {
            fail(stream, e.getMessage());
        } catch (LinkageError e) {
            fail(stream, "Brak biblioteki podgl\u0105du kamery.");
        }
    }

    public final void fail(HikvisionCameraStream stream, String message) {
        if (stream != null) {
            stream.release();
            // Cleared only while it is still this stream, so a player set by another session stays
            // in place.
            if (service.player == stream) {
                service.player = null;
            }
        }
        service.handler.post(new CaptionUpdate(service, sessionId, message != null ? message : "Nie mo\u017cna po\u0142\u0105czy\u0107 z kamer\u0105."));
    }
}
