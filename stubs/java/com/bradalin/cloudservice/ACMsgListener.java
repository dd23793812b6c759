package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;

/**
 * Stand-in for the cloud SDK's listener of a service reply (see ACServiceClient).
 */
interface ACMsgListener {
    void finish(ACMsg msg);
}
