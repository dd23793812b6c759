package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's receiver of pushed data.
 */
public interface Receiver<T> {
    void onReceive(T data);
}
