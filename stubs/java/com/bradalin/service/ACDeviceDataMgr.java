/*
 * Three topic families (property, online status, warning) each have subscribe, unsubscribe,
 * unsubscribe-all and register and unregister calls for the receiver that gets pushed values; the
 * fetch calls instead answer through a PayloadCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Stand-in for the cloud SDK's device data manager: device property history and current values,
 * warnings, fast report and subscriptions to pushed topics.
 */
public interface ACDeviceDataMgr {

    void enableDeviceFastReport(String domain, long deviceId, int minutes, VoidCallback callback);

    void disableDeviceFastReport(String domain, long deviceId, VoidCallback callback);

    void disableAllDeviceFastReport();

    void subscribeProperty(String subDomain, long deviceId, VoidCallback callback);

    void unSubscribeProperty(String subDomain, long deviceId, VoidCallback callback);

    void unSubscribeAllProperty();

    void registerPropertyReceiver(PropertyReceiver receiver);

    void unregisterPropertyReceiver(PropertyReceiver receiver);

    void subscribeOnlineStatus(String domain, long deviceId, VoidCallback callback);

    void unSubscribeOnlineStatus(String domain, long deviceId, VoidCallback callback);

    void unSubscribeAllOnlineStatus();

    void registerOnlineStatusListener(OnlineStatusListener listener);

    void unregisterOnlineStatusListener(OnlineStatusListener listener);

    void subscribeWarning(String domain, long deviceId, VoidCallback callback);

    void unSubscribeWarning(String domain, long deviceId, VoidCallback callback);

    void unSubscribeAllWarning();

    void registerWarningReceiver(WarningReceiver receiver);

    void unregisterWarningReceiver(WarningReceiver receiver);

    void fetchHistoryProperty(String subDomain, long deviceId, QueryOption option, PayloadCallback<List<String>> callback);

    void fetchCurrentProperty(String domain, long deviceId, PayloadCallback<String> callback);

    void fetchWarningStatus(String domain, long deviceId, PayloadCallback<String> callback);

    interface PropertyReceiver {
        void onPropertyReceive(String subDomain, long deviceId, String value);
    }

    interface OnlineStatusListener {
        void onStatusChanged(String subDomain, long deviceId, boolean online);
    }

    interface WarningReceiver {
        void onWarningReceive(String subDomain, long deviceId, String value);
    }
}
