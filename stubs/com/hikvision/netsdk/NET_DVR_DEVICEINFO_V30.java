// Stand-in for the Hikvision Android netsdk (com.hikvision.netsdk): structure of the simulated recorder.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    public byte byChanNum;
    public byte byStartChan;
    public byte byIPChanNum;
    public byte byHighDChanNum;
    public byte byStartDChan;
}
