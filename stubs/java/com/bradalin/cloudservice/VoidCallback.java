package com.bradalin.cloudservice;

/**
 * Stand-in for the cloud SDK's callback without a result. Called on the main thread.
 */
public interface VoidCallback extends BaseCallback {
    void success();
}
