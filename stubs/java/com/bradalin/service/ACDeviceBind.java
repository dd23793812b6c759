package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's record of a device found by the Wi-Fi link: its physical id and
 * subdomain id, as needed to bind it.
 */
public class ACDeviceBind {

    private final String physicalDeviceId;
    private final long subDomainId;

    public ACDeviceBind(String physicalDeviceId, long subDomainId) {
        this.physicalDeviceId = physicalDeviceId;
        this.subDomainId = subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }
}
