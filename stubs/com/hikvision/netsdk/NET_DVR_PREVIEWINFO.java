// Stand-in for the Hikvision Android netsdk (com.hikvision.netsdk): structure of the simulated recorder.
package com.hikvision.netsdk;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int dwLinkMode;
    public int bBlocked;
    public byte byProtoType;
    public android.view.SurfaceHolder hHwnd;
}
