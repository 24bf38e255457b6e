package unnamed;

import com.sun.jna.Memory;
import com.sun.jna.ptr.IntByReference;

import pl.welsano.xvms_mobile.HikRenderer;
import pl.welsano.xvms_mobile.PlaybackActivity;

/**
 * Applies the controller's crop to the playback decoder as a display region, then
 * hands back to the UI thread. A failure marks the crop dirty again for the next frame.
 */
public final class RenderTask implements Runnable {
    public final PlaybackController controller;
    public final PlaybackActivity activity;

    public RenderTask(PlaybackController controller, PlaybackActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlaybackController controller = this.controller;
        CropParams crop = controller.crop;
        if (!controller.closed.get() && controller.playbackHandle >= 0 && controller.cropDirty) {
            controller.cropDirty = false;
            try {
                int port = HikvisionPlayer.sdk().NET_DVR_GetPlayBackPlayerIndex(controller.playbackHandle);
                HikRenderer.Playback player = HikvisionPlayer.player();
                IntByReference width = new IntByReference();
                IntByReference height = new IntByReference();
                if (port < 0 || player.PlayM4_GetPictureSize(port, width, height) == 0 || width.getValue() <= 0 || height.getValue() <= 0) {
                    throw new IllegalStateException("Brak rozmiaru obrazu.");
                }
                float w = width.getValue();
                float h = height.getValue();
                // The view is stretched vertically by expansion in portrait, so the source keeps
                // that much more height.
                float regionW = Math.min(w, w / crop.zoom);
                float regionH = Math.min(h, h * crop.expansion / crop.zoom);
                int left = (int) FileIo.clamp(crop.x * w - regionW / 2.0F, 0.0F, w - regionW);
                int top = (int) FileIo.clamp(crop.y * h - regionH / 2.0F, 0.0F, h - regionH);
                Memory rect = new Memory(16L);
                rect.setInt(0L, left);
                rect.setInt(4L, top);
                rect.setInt(8L, left + (int) regionW);
                rect.setInt(12L, top + (int) regionH);
                if (player.PlayM4_SetDisplayRegion(port, 0, rect, null, 1) == 0) {
                    throw new IllegalStateException("Nie ustawiono obszaru obrazu.");
                }
            } catch (Exception | LinkageError e) {
                controller.cropDirty = true;
            }
        }
        // forced: the crop changed while this ran, so the refresh queues another render.
        this.activity.handler.post(new PlaybackRefreshTask(this.activity, controller, controller.crop != crop));
    }
}
