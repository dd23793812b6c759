package com.bradalin.common;

/**
 * Stand-in for the cloud SDK's configuration: the cloud runs in-process, so the router address
 * names it rather than a host.
 */
public class ACConfiguration {

    public static String getRouterAddr() {
        return "in-process";
    }
}
