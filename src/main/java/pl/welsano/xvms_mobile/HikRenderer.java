/*
 * Declares the native SDK and player calls as JNA library interfaces: Network works on logins and
 * play handles, while Playback works on the decoder port found from a handle. The class holds no
 * state.
 */
package pl.welsano.xvms_mobile;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public final class HikRenderer {
    private HikRenderer() {
    }

    public interface Network extends Library {
        int NET_DVR_GetPlayBackOsdTime(int iPlayHandle, Pointer lpOsdTime);

        /**
         * A negative result means the handle has no player port yet.
         */
        int NET_DVR_GetRealPlayerIndex(int iRealPlayHandle);

        int NET_DVR_GetPlayBackPlayerIndex(int iPlayHandle);

        int NET_DVR_Login_V40(Pointer pLoginInfo, Pointer lpDeviceInfo);

        int NET_DVR_FindFileByEvent(int userId, Pointer pFindCond);
    }

    public interface Playback extends Library {
        /**
         * The rect holds four ints (left, top, right, bottom); passing null with apply 0 shows the
         * whole picture again.
         */
        int PlayM4_SetDisplayRegion(int port, int startIndex, Pointer rect, Pointer surface, int apply);

        int PlayM4_GetPlayedFrames(int port);

        int PlayM4_GetPictureSize(int port, IntByReference width, IntByReference height);

        int PlayM4_GetJPEG(int port, byte[] jpeg, int size, IntByReference imageSize);

        int PlayM4_RenderPrivateData(int port, int info, int enable);

        int PlayM4_RenderPrivateDataEx(int port, int info, int size, int enable);
    }
}
