/*
 * Account calls; all but logout and isLogin answer through a callback instead of returning.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Stand-in for the cloud SDK's account manager. Callbacks arrive on the main thread.
 */
public interface ACAccountMgr {

    void checkExist(String account, PayloadCallback<Boolean> callback);

    void sendVerifyCode(String account, int template, VoidCallback callback);

    void register(String email, String phone, String password, String nickName, String verifyCode,
                  PayloadCallback<ACUserInfo> callback);

    void login(String account, String password, PayloadCallback<ACUserInfo> callback);

    void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> callback);

    void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken,
                         PayloadCallback<ACUserInfo> callback);

    void logout();

    boolean isLogin();
}
