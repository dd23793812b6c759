/*
 * No-op implementation of the xUtils CommonCallback. Subclasses override only the methods they
 * need; errors are ignored unless onError is overridden.
 */
package com.telrivel.smart.model;

import org.xutils.common.Callback;

public class SmartCallBack<ResultType> implements Callback.CommonCallback<ResultType>{
    @Override
    public void onSuccess(ResultType result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
