// Stand-in for the Hikvision Android netsdk (com.hikvision.netsdk): structure of the simulated recorder.
package com.hikvision.netsdk;

public class NET_DVR_VOD_PARA {
    public NET_DVR_STREAM_INFO struIDInfo = new NET_DVR_STREAM_INFO();
    public NET_DVR_TIME struBeginTime = new NET_DVR_TIME();
    public NET_DVR_TIME struEndTime = new NET_DVR_TIME();
    public android.view.Surface hWnd;
    public byte byStreamType;
}
