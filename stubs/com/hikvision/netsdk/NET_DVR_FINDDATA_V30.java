// Stand-in for the Hikvision Android netsdk (com.hikvision.netsdk): structure of the simulated recorder.
package com.hikvision.netsdk;

public class NET_DVR_FINDDATA_V30 {
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
