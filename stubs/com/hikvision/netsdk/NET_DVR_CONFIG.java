// Stand-in for the Hikvision Android netsdk (com.hikvision.netsdk): structure of the simulated recorder.
package com.hikvision.netsdk;

public class NET_DVR_CONFIG {
}
