package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;

/**
 * Stand-in for the cloud SDK's current-property query ("findDeviceData") of one device.
 */
class FindQueryParameter extends ACMsg {

    FindQueryParameter(long deviceId) {
        put("deviceId", deviceId);
    }
}
