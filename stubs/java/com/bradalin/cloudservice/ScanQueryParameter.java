package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;
import com.bradalin.service.QueryOption;

/**
 * Stand-in for the cloud SDK's history query ("scanDeviceData") of one device.
 */
class ScanQueryParameter extends ACMsg {

    ScanQueryParameter(long deviceId, QueryOption option) {
        put("deviceId", deviceId);
    }
}
