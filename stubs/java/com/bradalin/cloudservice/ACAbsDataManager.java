package com.bradalin.cloudservice;

import com.bradalin.service.DeviceTopic;

/**
 * Stand-in for the cloud SDK's data manager base: topic subscriptions, kept by the socket manager.
 */
abstract class ACAbsDataManager {

    void subscribe(DeviceTopic topic, VoidCallback callback) {
        AC.sSockectManager.subscribe(topic);
        AC.succeed(callback);
    }

    void unSubscribe(DeviceTopic topic, VoidCallback callback) {
        AC.sSockectManager.unSubscribe(topic);
        AC.succeed(callback);
    }

    void unSubscribeAllType(String type) {
        AC.sSockectManager.unSubscribeAllType(type);
    }
}
