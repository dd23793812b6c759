package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Stand-in for the cloud SDK's device binding manager. Callbacks arrive on the main thread.
 */
public interface ACBindMgr {

    void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback);

    void bindDevice(String subDomain, String physicalDeviceId, String name, PayloadCallback<ACUserDevice> callback);

    void unbindDevice(String subDomain, long deviceId, VoidCallback callback);
}
