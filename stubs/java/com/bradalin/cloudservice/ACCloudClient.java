package com.bradalin.cloudservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;

import java.util.List;

/**
 * Stand-in for the cloud SDK's account and binding managers: the phone side of the in-process
 * cloud. The logged-in user is kept in the SDK's own preferences, so a login outlives the
 * activity that made it; requests made while logged out fail with NO_LOGIN.
 */
class ACCloudClient implements ACAccountMgr, ACBindMgr {

    private static final String PREFS = "ac_session";
    private static final String KEY_USER_ID = "userId";

    private final SharedPreferences session;
    private final ACCloud cloud;

    ACCloudClient(Context context, ACCloud cloud) {
        this.session = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.cloud = cloud;
    }

    @Override
    public void checkExist(String account, PayloadCallback<Boolean> callback) {
        AC.succeed(callback, cloud.exists(account));
    }

    @Override
    public void sendVerifyCode(String account, int template, VoidCallback callback) {
        cloud.sendVerifyCode(account);
        AC.succeed(callback);
    }

    @Override
    public void register(String email, String phone, String password, String nickName, String verifyCode,
                         PayloadCallback<ACUserInfo> callback) {
        try {
            signedIn(cloud.register(email, password, nickName, verifyCode), callback);
        } catch (ACException e) {
            AC.fail(callback, e);
        }
    }

    @Override
    public void login(String account, String password, PayloadCallback<ACUserInfo> callback) {
        try {
            signedIn(cloud.login(account, password), callback);
        } catch (ACException e) {
            AC.fail(callback, e);
        }
    }

    @Override
    public void resetPassword(String account, String password, String verifyCode,
                              PayloadCallback<ACUserInfo> callback) {
        try {
            signedIn(cloud.resetPassword(account, password, verifyCode), callback);
        } catch (ACException e) {
            AC.fail(callback, e);
        }
    }

    /** The access token is not checked: no sign-in platform is reachable from here. */
    @Override
    public void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken,
                                PayloadCallback<ACUserInfo> callback) {
        signedIn(cloud.loginWithOpenId(platform, openId), callback);
    }

    @Override
    public void logout() {
        session.edit().remove(KEY_USER_ID).apply();
    }

    @Override
    public boolean isLogin() {
        return session.getLong(KEY_USER_ID, 0) != 0;
    }

    @Override
    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback) {
        try {
            AC.succeed(callback, cloud.devices(userId()));
        } catch (ACException e) {
            AC.fail(callback, e);
        }
    }

    /** The subdomain and the name are not kept: nothing reads them back from the one oven. */
    @Override
    public void bindDevice(String subDomain, String physicalDeviceId, String name,
                           PayloadCallback<ACUserDevice> callback) {
        try {
            AC.succeed(callback, cloud.bind(userId(), physicalDeviceId));
        } catch (ACException e) {
            AC.fail(callback, e);
        }
    }

    @Override
    public void unbindDevice(String subDomain, long deviceId, VoidCallback callback) {
        try {
            cloud.unbind(userId(), deviceId);
            AC.succeed(callback);
        } catch (ACException e) {
            AC.fail(callback, e);
        }
    }

    /** Sends a service request as the logged-in user; answers on the calling thread. */
    ACMsg send(String service, ACMsg req) throws ACException {
        return cloud.handle(userId(), service, req);
    }

    private long userId() throws ACException {
        long userId = session.getLong(KEY_USER_ID, 0);
        if (userId == 0) {
            throw new ACException(ACException.NO_LOGIN, "no login");
        }
        return userId;
    }

    private void signedIn(ACUserInfo user, PayloadCallback<ACUserInfo> callback) {
        session.edit().putLong(KEY_USER_ID, user.getUserId()).apply();
        AC.succeed(callback, user);
    }
}
