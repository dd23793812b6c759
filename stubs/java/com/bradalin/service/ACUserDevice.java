package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's bound-device record: the device's logical id.
 */
public class ACUserDevice {

    private final long deviceId;

    public ACUserDevice(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }
}
