package com.bradalin.cloudservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud SDK's Wi-Fi link of a new device: tells the phone's Wi-Fi network to the
 * simulated oven, which joins it and answers with its physical id and subdomain id.
 */
public class ACDeviceActivator {

    private final Context context;
    private final ACCloud cloud;
    private Runnable pendingLink;

    ACDeviceActivator(Context context, ACCloud cloud) {
        this.context = context;
        this.cloud = cloud;
    }

    /** The SSID of the phone's Wi-Fi connection without quotes, "" when there is none. */
    public String getSSID() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * Starts the link. The answer comes on the main thread: the oven's bind record, or an error
     * when no network is named. stopAbleLink() before then cancels it.
     */
    public void startAbleLink(String ssid, String password, int timeoutMs,
                              final PayloadCallback<List<ACDeviceBind>> callback) {
        if (ssid == null || ssid.isEmpty()) {
            AC.fail(callback, new ACException(ACException.INTERNET_ERROR, "no Wi-Fi network"));
            return;
        }
        stopAbleLink();
        pendingLink = new Runnable() {
            @Override
            public void run() {
                pendingLink = null;
                List<ACDeviceBind> found = Collections.singletonList(cloud.linkOven());
                callback.success(found);
            }
        };
        AC.post(pendingLink);
    }

    public void stopAbleLink() {
        if (pendingLink != null) {
            AC.cancel(pendingLink);
            pendingLink = null;
        }
    }
}
