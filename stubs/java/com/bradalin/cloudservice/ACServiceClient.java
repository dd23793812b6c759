package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Stand-in for the cloud SDK's service request task: hands the request to the in-process cloud in
 * the background, then gives the reply to the listener, or the error to the callback, on the main
 * thread. The version and router address are not read: there is one in-process cloud.
 */
class ACServiceClient extends AsyncTask<Void, Void, Object> {

    private final String service;
    private final ACMsg req;
    private final BaseCallback callback;
    private final ACMsgListener listener;

    ACServiceClient(String service, int version, String routerAddr, ACMsg req, BaseCallback callback,
                    ACMsgListener listener) {
        this.service = service;
        this.req = req;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return AC.client().send(service, req);
        } catch (ACException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof ACException) {
            callback.error((ACException) result);
        } else {
            listener.finish((ACMsg) result);
        }
    }
}
