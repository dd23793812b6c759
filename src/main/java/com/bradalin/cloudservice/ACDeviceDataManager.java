/*
 * Keeps device data flowing between the app and a cloud service: periodic fast-report requests,
 * subscriptions to pushed property, status and warning topics, and one-off fetches of stored data.
 * The constructor registers the manager with the socket manager, so pushed TopicData arrive at
 * onReceive, which passes each one by type to the single listener registered for it. Fast-report
 * tasks are held in mNotifyTasks and run on a main-looper Handler that is created on first enable.
 * Each round sends a request and posts itself again 60 seconds later for as long as it is still
 * held. The fetch methods build a request, run an ACServiceClient on the AsyncTask thread pool,
 * and parse the JSON reply with Gson inside the listener.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.DeviceTopic;
import com.bradalin.service.QueryOption;
import com.bradalin.service.Receiver;
import com.bradalin.service.TopicData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ACDeviceDataManager extends ACAbsDataManager implements ACDeviceDataMgr, Receiver<TopicData> {

    /**
     * The history and current property fetches are sent to this service and version; warning
     * status and fast-report requests go to "zc-device-service" version 1 instead.
     */
    private final String SERVICE = "zc-dstore";
    private final int SERVICE_VERSION = 1;

    /**
     * Only one listener of each kind is kept: registering replaces the previous one, and
     * unregistering clears the field whatever instance is passed.
     */
    private ACDeviceDataMgr.PropertyReceiver mPropertyReceiver;
    private ACDeviceDataMgr.OnlineStatusListener mOnlineStatusListener;
    private ACDeviceDataMgr.WarningReceiver mWarningReceiver;

    /**
     * Stays null until the first enableDeviceFastReport, and the disable methods read null as
     * nothing ever enabled; because it uses the main looper, every round and repost runs on the
     * main thread.
     */
    private Handler mHandler;
    /**
     * Equality is by subdomain and device id, so at most one task is held per device, while run()
     * tests membership by identity.
     */
    private HashSet<NotifyFastReportTask> mNotifyTasks = new HashSet<>();

    ACDeviceDataManager() {
        AC.sSockectManager.setDeviceDataReceiver(this);
    }

    @Override
    public void enableDeviceFastReport(String domain, long deviceId, int minutes, final VoidCallback callback) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        final NotifyFastReportTask task = new NotifyFastReportTask(domain, deviceId, minutes, callback);
        // A task held for the same device is equal to this one, so it is dropped and this one is
        // held instead; the dropped one's pending round then finds itself no longer held.
        mNotifyTasks.remove(task);
        mNotifyTasks.add(task);
        mHandler.post(task);
    }


    @Override
    public void disableDeviceFastReport(String domain, long deviceId, final VoidCallback callback) {
        // Without a handler nothing was ever enabled, so there is nothing to remove.
        if (mHandler == null) {
            callback.success();
            return;
        }
        // removeCallbacks only cancels a round that has not run yet; a request already in flight
        // still completes, but its reposted round then finds the task gone and stops. The caller
        // gets success even when no matching task exists.
        NotifyFastReportTask needRemoveTask = null;
        for (NotifyFastReportTask task : mNotifyTasks) {
            if (task.subDomain.equals(domain) && task.deviceId == deviceId) {
                mHandler.removeCallbacks(task);
                needRemoveTask = task;
                break;
            }
        }

        if (needRemoveTask != null) {
            mNotifyTasks.remove(needRemoveTask);
        }

        callback.success();
    }

    @Override
    public void disableAllDeviceFastReport() {
        if (mHandler == null) {
            return;
        }
        // Clearing the set also stops tasks whose request is in flight, because their next run
        // finds nothing held.
        for (NotifyFastReportTask task : mNotifyTasks) {
            mHandler.removeCallbacks(task);
        }
        mNotifyTasks.clear();
    }

    @Override
    public void subscribeProperty(String subDomain, long deviceId, final VoidCallback callback) {
        subscribe(DeviceTopic.property(subDomain, deviceId), callback);
    }

    @Override
    public void unSubscribeProperty(String subDomain, long deviceId, final VoidCallback callback) {
        unSubscribe(DeviceTopic.property(subDomain, deviceId), callback);
    }

    @Override
    public void unSubscribeAllProperty() {
        // The type strings given to unSubscribeAllType are the same ones onReceive switches on.
        unSubscribeAllType("zc-property");
    }

    @Override
    public void registerPropertyReceiver(PropertyReceiver receiver) {
        mPropertyReceiver = receiver;
    }

    @Override
    public void unregisterPropertyReceiver(PropertyReceiver receiver) {
        mPropertyReceiver = null;
    }

    @Override
    public void subscribeOnlineStatus(String domain, long deviceId, VoidCallback callback) {
        subscribe(DeviceTopic.status(domain, deviceId), callback);
    }

    @Override
    public void unSubscribeOnlineStatus(String domain, long deviceId, VoidCallback callback) {
        unSubscribe(DeviceTopic.status(domain, deviceId), callback);
    }

    @Override
    public void unSubscribeAllOnlineStatus() {
        unSubscribeAllType("zc-status");
    }

    @Override
    public void registerOnlineStatusListener(OnlineStatusListener listener) {
        mOnlineStatusListener = listener;
    }

    @Override
    public void unregisterOnlineStatusListener(ACDeviceDataMgr.OnlineStatusListener listener) {
        mOnlineStatusListener = null;
    }

    @Override
    public void subscribeWarning(String domain, long deviceId, VoidCallback callback) {
        subscribe(DeviceTopic.warning(domain, deviceId), callback);
    }

    @Override
    public void unSubscribeWarning(String domain, long deviceId, VoidCallback callback) {
        unSubscribe(DeviceTopic.warning(domain, deviceId), callback);
    }

    @Override
    public void unSubscribeAllWarning() {
        unSubscribeAllType("zc-warning");
    }

    @Override
    public void registerWarningReceiver(WarningReceiver receiver) {
        mWarningReceiver = receiver;
    }

    @Override
    public void unregisterWarningReceiver(WarningReceiver receiver) {
        mWarningReceiver = null;
    }

    @Override
    public void fetchHistoryProperty(final String subDomain, final long deviceId, QueryOption option, final PayloadCallback<List<String>> callback) {
        // Only the two property fetches check login; fetchWarningStatus sends its request without
        // that check.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ScanQueryParameter scanQueryParameter = new ScanQueryParameter(deviceId, option);
        scanQueryParameter.setContext(subDomain);
        scanQueryParameter.setName("scanDeviceData");

        ACServiceClient acServiceClient = new ACServiceClient(SERVICE, SERVICE_VERSION, ACConfiguration.getRouterAddr(), scanQueryParameter, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                Gson gson = new Gson();
                // The payload bytes are decoded with the platform default charset. Each element of
                // objects comes back as its own JSON text, so [{"t":1},{"t":2}] yields two
                // strings. A null result or a missing objects field gives success(null), not an
                // empty list.
                HistoryPropertyResult result = gson.fromJson(new String(acMsg.getPayload()), HistoryPropertyResult.class);
                if (result == null || result.objects == null) {
                    callback.success(null);
                } else {
                    List<String> devicePropertyList = new ArrayList<>();
                    for (JsonElement json : result.objects) {
                        devicePropertyList.add(json.toString());
                    }
                    callback.success(devicePropertyList);
                }

            }
        });
        acServiceClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void fetchCurrentProperty(final String domain, long deviceId, final PayloadCallback<String> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        FindQueryParameter findQueryParameter = new FindQueryParameter(deviceId);
        findQueryParameter.setContext(domain);
        findQueryParameter.setName("findDeviceData");

        ACServiceClient acServiceClient = new ACServiceClient(SERVICE, SERVICE_VERSION, ACConfiguration.getRouterAddr(), findQueryParameter, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                Gson g = new Gson();
                CurrentPropertyResult result = g.fromJson(new String(acMsg.getPayload()), CurrentPropertyResult.class);
                // Returns the stored object as JSON text; a missing result or object field yields
                // null.
                callback.success(result == null || result.object == null ? null : result.object.toString());
            }
        });

        acServiceClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void fetchWarningStatus(final String domain, long deviceId, final PayloadCallback<String> callback) {
        ACMsg acMsg = ACMsg.getACMsg(domain);
        acMsg.setName("getDeviceFaultStatus");
        acMsg.put("logicalId", deviceId);

        ACServiceClient acServiceClient = new ACServiceClient("zc-device-service", 1, ACConfiguration.getRouterAddr(), acMsg, callback, new ACMsgListener() {
            public void finish(ACMsg acMsg) {
                Gson g = new Gson();
                CurrentWarningResult result = g.fromJson(new String(acMsg.getPayload()), CurrentWarningResult.class);
                // The category/value pairs are flattened into one object:
                // [{"category":"a","value":1},{"category":"b","value":0}] becomes {"a":1,"b":0},
                // and a repeated category keeps its last value.
                JsonArray faultStatus = result.faultStatus;
                JsonObject resultJson = new JsonObject();
                for (JsonElement element : faultStatus) {
                    JsonObject obj = element.getAsJsonObject();
                    resultJson.add(obj.get("category").getAsString(), obj.get("value"));
                }
                callback.success(new Gson().toJson(resultJson));
            }
        });
        acServiceClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onReceive(TopicData data) {
        String domain = data.getSubDomain();
        // The topic key carries the device id as decimal text.
        Long deviceId = Long.valueOf(data.getKey());
        String payload = data.getValue();
        // Unknown types are ignored, and so is a push that arrives while no listener of its kind
        // is registered.
        switch (data.getType()) {
            case "zc-property": {
                if (mPropertyReceiver != null) {
                    mPropertyReceiver.onPropertyReceive(domain, deviceId, payload);
                }
                break;
            }
            case "zc-status": {
                if (mOnlineStatusListener != null) {
                    Gson g = new Gson();
                    JsonElement p = g.fromJson(payload, JsonElement.class);
                    // Only a JSON object with an "online" member notifies the listener; for
                    // example, {"online":true} reports true, and any other shape is dropped.
                    if (p.isJsonObject() && p.getAsJsonObject().has("online")) {
                        boolean isOnline = p.getAsJsonObject().get("online").getAsBoolean();
                        mOnlineStatusListener.onStatusChanged(domain, deviceId, isOnline);
                    }
                }
                break;
            }
            case "zc-warning": {
                if (mWarningReceiver != null) {
                    Gson g = new Gson();
                    JsonObject p = g.fromJson(payload, JsonObject.class);
                    JsonObject obj = new JsonObject();
                    // Every "_faults_" in a key is removed, wherever it appears, so "_faults_temp"
                    // is passed on as "temp" with its value unchanged.
                    for (Map.Entry<String, JsonElement> entry : p.entrySet()) {
                        obj.add(entry.getKey().replace("_faults_", ""), entry.getValue());
                    }
                    mWarningReceiver.onWarningReceive(domain, deviceId, g.toJson(obj));
                }
                break;
            }
        }
    }

    /**
     * Gson targets whose field names must match the reply's JSON keys for the values to be filled.
     */
    private static class HistoryPropertyResult {
        JsonElement[] objects;
    }

    private static class CurrentPropertyResult {
        JsonElement object;
    }

    private static class CurrentWarningResult {
        JsonArray faultStatus;
    }

    /**
     * One fast-report subscription for a device, reposting itself through mHandler after each
     * round until it leaves mNotifyTasks.
     */
    private class NotifyFastReportTask implements Runnable {

        private final String subDomain;
        private final long deviceId;
        private final int interval;
        /**
         * Not final because it is cleared after the first successful round, so only that first
         * round reports success to the caller; a failed round still reports its error.
         */
        private VoidCallback callback;

        /**
         * This delegate is passed to ACServiceClient as its callback, so service failures arrive
         * through error() here, while success is reported through finish() in run().
         */
        private final VoidCallback callbackDelegate = new VoidCallback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                if (callback != null) {
                    callback.error(exception);
                }
                // A failed round is tried again 60 seconds later, as a completed one is.
                if (mHandler != null) {
                    mHandler.postDelayed(NotifyFastReportTask.this, TimeUnit.SECONDS.toMillis(60));
                }
            }
        };

        /**
         * minutes is kept unchanged as interval and sent with every round.
         */
        public NotifyFastReportTask(final String domain, long deviceId, int minutes, VoidCallback callback) {
            this.subDomain = domain;
            this.deviceId = deviceId;
            this.interval = minutes;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A round of a task that was disabled or replaced, after its request had already been
            // sent, does nothing, so it posts no further round.
            boolean held = false;
            // This checks identity, not equals, so a replacing task for the same device does not
            // keep an old, already-posted round alive.
            for (NotifyFastReportTask task : mNotifyTasks) {
                held |= task == this;
            }
            if (!held) {
                return;
            }
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("getDeviceFaultStatus");
            acMsg.put("logicalId", deviceId);
            acMsg.put("interval", interval);
            acMsg.put("timespan", 180);
            ACServiceClient acServiceClient = new ACServiceClient("zc-device-service", 1, ACConfiguration.getRouterAddr(), acMsg, callbackDelegate, new ACMsgListener() {
                public void finish(ACMsg msg) {
                    callbackDelegate.success();
                    // Clearing the callback after the first success means later rounds run
                    // silently.
                    callback = null;
                    // The next round is posted 60 seconds after each completed round.
                    if (mHandler != null) {
                        mHandler.postDelayed(NotifyFastReportTask.this, TimeUnit.SECONDS.toMillis(60));
                    }
                }
            });
            acServiceClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Interval and callback are left out, so re-enabling a device with a different number of
         * minutes replaces the held task instead of adding a second one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotifyFastReportTask that = (NotifyFastReportTask) o;

            if (deviceId != that.deviceId) return false;
            return subDomain.equals(that.subDomain);
        }

        @Override
        public int hashCode() {
            int result = subDomain.hashCode();
            // The long id is folded into an int by XOR-ing its high and low 32 bits, matching the
            // equals fields so equal tasks hash alike.
            result = 31 * result + (int) (deviceId ^ (deviceId >>> 32));
            return result;
        }


    }
}
