package com.bradalin.cloudservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Stand-in for the cloud SDK's entry point. Nothing serves the SDK's cloud here, so init() creates
 * a fresh in-process cloud with one simulated oven (see ACCloud and Oven). Every callback is
 * delivered on the main thread, whatever thread made the call.
 */
public class AC {

    public static final int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60000;

    /** The push connection that delivers subscribed topic data. */
    static ACSocketManager sSockectManager;

    private static Context sContext;
    private static Handler sMainHandler;
    private static ACCloud sCloud;
    private static ACCloudClient sClient;
    private static ACDeviceDataMgr sDeviceDataMgr;

    public static void init(Context context, String majorDomain, long majorDomainId) {
        sContext = context.getApplicationContext();
        sMainHandler = new Handler(Looper.getMainLooper());
        sSockectManager = new ACSocketManager();
        sCloud = new ACCloud(sSockectManager, sMainHandler);
        sClient = new ACCloudClient(sContext, sCloud);
        sDeviceDataMgr = null;
    }

    /** The cloud region; the in-process cloud serves every region. */
    public static void setRegional(int regional) {
    }

    public static ACAccountMgr accountMgr() {
        return sClient;
    }

    public static ACBindMgr bindMgr() {
        return sClient;
    }

    public static ACDeviceActivator deviceActivator(int type) {
        return new ACDeviceActivator(sContext, sCloud);
    }

    public static synchronized ACDeviceDataMgr deviceDataMgr() {
        if (sDeviceDataMgr == null) {
            sDeviceDataMgr = new ACDeviceDataManager();
        }
        return sDeviceDataMgr;
    }

    /** Sends a request to a service of the cloud as the logged-in user. */
    public static void sendToService(String subDomain, String serviceName, int version, ACMsg req,
                                     PayloadCallback<ACMsg> callback) {
        try {
            succeed(callback, sClient.send(serviceName, req));
        } catch (ACException e) {
            fail(callback, e);
        }
    }

    static ACCloudClient client() {
        return sClient;
    }

    static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    static void cancel(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    static <T> void succeed(final PayloadCallback<T> callback, final T payload) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.success(payload);
            }
        });
    }

    static void succeed(final VoidCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    static void fail(final BaseCallback callback, final ACException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.error(e);
            }
        });
    }
}
