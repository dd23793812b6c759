package com.bradalin.cloudservice;

/**
 * Stand-in for the cloud SDK's callback that receives a result. Called on the main thread.
 */
public interface PayloadCallback<T> extends BaseCallback {
    void success(T payload);
}
