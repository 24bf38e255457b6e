package unnamed;

import com.sun.jna.Memory;
import com.sun.jna.ptr.IntByReference;

import pl.welsano.xvms_mobile.HikRenderer;

/**
 * Frame counters of a live stream and its digital zoom on the PlayCtrl port.
 */
public final class FrameStats {
    public final TouchAnchor frames = new TouchAnchor();
    public final TouchAnchor drops = new TouchAnchor();

    /**
     * Shows the part of the picture given by the crop: (W/zoom) x (H*expansion/zoom) centred on
     * (x*W, y*H), kept inside the picture. False while the picture size is still unknown.
     */
    public final boolean setCrop(int playHandle, float zoom, float x, float y, float expansion) {
        int port = HikvisionPlayer.sdk().NET_DVR_GetRealPlayerIndex(playHandle);
        if (port < 0) {
            return false;
        }
        HikRenderer.Playback player = HikvisionPlayer.player();
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        if (player.PlayM4_GetPictureSize(port, width, height) == 0 || width.getValue() <= 0 || height.getValue() <= 0) {
            return false;
        }
        if (Math.abs(zoom - 1.0f) < 0.001f && Math.abs(expansion - 1.0f) < 0.001f) {
            return player.PlayM4_SetDisplayRegion(port, 0, null, null, 0) != 0;
        }
        int w = width.getValue();
        int h = height.getValue();
        int regionWidth = FileIo.clamp(Math.round(w / zoom), 2, w);
        int regionHeight = FileIo.clamp(Math.round(h * expansion / zoom), 2, h);
        int left = FileIo.clamp(Math.round(x * w - regionWidth / 2f), 0, w - regionWidth);
        int top = FileIo.clamp(Math.round(y * h - regionHeight / 2f), 0, h - regionHeight);
        Memory rect = new Memory(16);
        rect.setInt(0, left);
        rect.setInt(4, top);
        rect.setInt(8, left + regionWidth);
        rect.setInt(12, top + regionHeight);
        return player.PlayM4_SetDisplayRegion(port, 0, rect, null, 1) != 0;
    }
}
