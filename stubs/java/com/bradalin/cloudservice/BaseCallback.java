package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * Stand-in for the cloud SDK's callback base: every callback can receive an error.
 */
public interface BaseCallback {
    void error(ACException e);
}
