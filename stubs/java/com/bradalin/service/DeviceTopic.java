/*
 * Topics are equal when subdomain, type and key all match; hashCode hashes those three joined with
 * slashes, so equal topics hash alike.
 */
package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's device topics: one type ("zc-property", "zc-status",
 * "zc-warning") for one device, whose key is the device id as text.
 */
public class DeviceTopic {

    private final String subDomain;
    private final String type;
    private final String key;

    private DeviceTopic(String subDomain, String type, long deviceId) {
        this.subDomain = subDomain;
        this.type = type;
        this.key = String.valueOf(deviceId);
    }

    public static DeviceTopic property(String subDomain, long deviceId) {
        return new DeviceTopic(subDomain, "zc-property", deviceId);
    }

    public static DeviceTopic status(String subDomain, long deviceId) {
        return new DeviceTopic(subDomain, "zc-status", deviceId);
    }

    public static DeviceTopic warning(String subDomain, long deviceId) {
        return new DeviceTopic(subDomain, "zc-warning", deviceId);
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceTopic)) return false;
        DeviceTopic that = (DeviceTopic) o;
        return subDomain.equals(that.subDomain) && type.equals(that.type) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return (subDomain + "/" + type + "/" + key).hashCode();
    }
}
