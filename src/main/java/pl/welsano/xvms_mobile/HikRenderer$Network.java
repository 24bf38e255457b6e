package pl.welsano.xvms_mobile;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * JNA binding; each method maps by name to the native function of the same name.
 */
public interface HikRenderer$Network extends Library {
    int NET_DVR_GetPlayBackOsdTime(int iPlayHandle, Pointer lpOsdTime);

    int NET_DVR_GetRealPlayerIndex(int iRealPlayHandle);

    int NET_DVR_GetPlayBackPlayerIndex(int iPlayHandle);

    int NET_DVR_Login_V40(Pointer pLoginInfo, Pointer lpDeviceInfo);

    int NET_DVR_FindFileByEvent(int player, Pointer pFindCond);
}
