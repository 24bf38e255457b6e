/*
 * Opens the camera stream for one pager slot. It checks that the slot still wants it, logs in to
 * the recorder once per request, and builds and registers a HikvisionCameraStream. It then starts
 * the stream on the surface and posts the result to the pager's handler. On any failure fail
 * undoes the registration and reports the error through ErrorPoster.
 */
package unnamed;

import android.view.SurfaceHolder;

/**
 * Opens the stream of a pager slot on the pager's executor. The recorder login is made once per
 * CameraRequest and shared by its streams.
 */
public final class OpenTask implements Runnable {
    public final VideoPager pager;
    public final CameraRequest request;
    public final TaskHolder slot;
    public final int status;
    public final SurfaceHolder holder;
    public final int kind;

    public OpenTask(VideoPager pager, CameraRequest request, TaskHolder slot, int status, SurfaceHolder holder, int kind) {
        this.pager = pager;
        this.request = request;
        this.slot = slot;
        this.status = status;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoPager pager = this.pager;
        CameraRequest request = this.request;
        TaskHolder slot = this.slot;
        // This check runs before the login, so a stale task does no network work.
        if (!VideoPager.isSlotReady(request, slot, status)) {
            return;
        }
        HikvisionCameraStream stream = null;
        try {
            // The login outcome is stored on the request, so later slots of the same request skip
            // the login.
            if (!request.loginDone) {
                try {
                    // The login result arrives as a Number and is stored as an int loginId.
                    request.loginId = ((Number) request.releaseLatch.execute(new SwitchAction(4, request.closed, null), new ByteEncoder(1), new SwitchAction(5, request.json, null))).intValue();
                } catch (Exception e) {
                    // a network error is not kept, so the automatic retry logs in again
                    if (PlayerUtils.isRetryable(e)) throw e;
                    // A kept error makes every later slot of this request fail with the same
                    // exception without another login.
                    request.loginError = e;
                }
                // Not reached when a retryable error is rethrown, so loginDone stays false and the
                // next attempt logs in again.
                request.loginDone = true;
            }
            if (request.loginError != null) {
                throw request.loginError;
            }
            // Checked again because the login may have taken long enough for the slot to move on.
            if (!VideoPager.isSlotReady(request, slot, status)) {
                return;
            }
            stream = new HikvisionCameraStream(request.json, slot.id, request.main, request.vca, request.loginId, null, 0x20);
            request.players.add(stream);
            slot.stream = stream;
            // Only the slot at pager.currentIndex copies the pager's zoom, offsets and scale.
            if (slot.id == pager.currentIndex) {
                stream.setCrop(pager.zoom, pager.offsetX, pager.offsetY, pager.scale);
            }
            stream.start(holder);
            // Success is posted to the main thread through pager.handler with a null error.
            pager.handler.post(new ErrorDelivery(pager, request, slot, status, null, 0));
        } catch (Exception e) {
            // stream is still null when the failure came before it was built.
            fail(stream, e);
        } catch (LinkageError e) {
            // A LinkageError is wrapped in an IllegalStateException with a fixed message, keeping
            // the original as its cause.
            fail(stream, new IllegalStateException("Brak biblioteki podgl\u0105du kamery.", e));
        }
    }

    public final void fail(HikvisionCameraStream stream, Exception e) {
        if (stream != null) {
            stream.release();
            request.players.remove(stream);
            // The slot is cleared only if it still holds this stream, so a newer stream placed
            // there is kept.
            if (slot.stream == stream) {
                slot.stream = null;
            }
        }
        new ErrorPoster(pager, request, slot, status).transform(e);
    }
}
