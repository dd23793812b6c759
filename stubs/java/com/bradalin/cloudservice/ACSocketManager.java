package com.bradalin.cloudservice;

import com.bradalin.service.DeviceTopic;
import com.bradalin.service.Receiver;
import com.bradalin.service.TopicData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the cloud SDK's push connection: keeps the subscribed topics and hands the data the
 * cloud publishes for them to the device data receiver, on the main thread.
 */
class ACSocketManager {

    private final Set<DeviceTopic> topics = new HashSet<>();
    private volatile Receiver<TopicData> receiver;

    void setDeviceDataReceiver(Receiver<TopicData> receiver) {
        this.receiver = receiver;
    }

    synchronized void subscribe(DeviceTopic topic) {
        topics.add(topic);
    }

    synchronized void unSubscribe(DeviceTopic topic) {
        topics.remove(topic);
    }

    synchronized void unSubscribeAllType(String type) {
        List<DeviceTopic> removed = new ArrayList<>();
        for (DeviceTopic topic : topics) {
            if (topic.getType().equals(type)) {
                removed.add(topic);
            }
        }
        topics.removeAll(removed);
    }

    /**
     * Publishes a value of one topic type for a device to every matching subscription. The
     * subdomain is the one the subscriber named.
     */
    synchronized void publish(String type, long deviceId, String value) {
        for (DeviceTopic topic : topics) {
            if (topic.getType().equals(type) && topic.getKey().equals(String.valueOf(deviceId))) {
                final TopicData data = new TopicData(topic.getSubDomain(), topic.getKey(), value, type);
                AC.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(data);
                    }
                });
            }
        }
    }
}
