package unnamed;

import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;

import pl.welsano.xvms_mobile.HikRenderer;

/**
 * The JNA side of the native player: hcnetsdk and PlayCtrl, each loaded once on first use.
 */
public final class HikvisionPlayer {
    public static final SynchronizedLazy sdkLazy = new SynchronizedLazy(new FontLoaderSupplier(1));
    public static final SynchronizedLazy playerLazy = new SynchronizedLazy(new FontLoaderSupplier(2));

    private HikvisionPlayer() {
    }

    public static HikRenderer.Network sdk() {
        return (HikRenderer.Network) sdkLazy.getValue();
    }

    public static HikRenderer.Playback player() {
        return (HikRenderer.Playback) playerLazy.getValue();
    }

    /**
     * The decoder's current picture as JPEG bytes; throws when the port has no picture yet.
     */
    public static byte[] captureFrame(int port) {
        HikRenderer.Playback player = player();
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        if (player.PlayM4_GetPictureSize(port, width, height) == 0 || width.getValue() <= 0 || height.getValue() <= 0) {
            throw new IllegalStateException("Brak obrazu do zapisania.");
        }
        byte[] buffer = new byte[Math.max(1 << 20, width.getValue() * height.getValue() * 3 / 2 + 1024)];
        IntByReference size = new IntByReference();
        if (player.PlayM4_GetJPEG(port, buffer, buffer.length, size) == 0) {
            throw new IllegalStateException("Nie można pobrać klatki.");
        }
        return Arrays.copyOf(buffer, size.getValue());
    }

    /**
     * Shows or hides the analysis overlay (intelligent data, type 1; rules and targets, sub 3).
     * Returns whether both calls were accepted.
     */
    public static boolean applyVcaCategories(int port, boolean show) {
        HikRenderer.Playback player = player();
        int enable = show ? 1 : 0;
        boolean data = player.PlayM4_RenderPrivateData(port, 1, enable) != 0;
        return player.PlayM4_RenderPrivateDataEx(port, 1, 3, enable) != 0 && data;
    }
}
