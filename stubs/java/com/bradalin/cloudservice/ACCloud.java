/*
 * Keeps accounts, verification codes, each user's temperature unit and the one oven's binding only
 * in the memory of this object, so all of it is lost when AC.init builds a new cloud, unlike a
 * hosted cloud service, which keeps its accounts between app runs. Requests reach handle() through
 * ACCloudClient.send with the stored user id, and every method runs under this object's lock, so
 * the maps and ovenOwner need no other guard.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.util.Log;

import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the cloud behind the SDK, run in-process: accounts and verification codes, the
 * binding of the one simulated oven, and the services ("gourmiaService", "zc-dstore",
 * "zc-device-service"). Methods answer at once or throw an ACException; all are thread-safe.
 * Verification codes are "mailed" by writing them to the log (tag "ACCloud").
 */
class ACCloud {

    static final int ACCOUNT_NOT_EXIST = 3501;
    static final int ACCOUNT_EXISTS = 3502;
    static final int PASSWORD_WRONG = 3504;
    static final int CODE_WRONG = 3505;
    static final int CODE_NOT_SENT = 3506;
    static final int DEVICE_NOT_FOUND = 3801;
    static final int DEVICE_NOT_BOUND = 3802;
    static final int DEVICE_OFFLINE = 3807;
    static final int DEVICE_BOUND = 3811;
    static final int UNKNOWN_REQUEST = 3920;

    private static final String TAG = "ACCloud";
    private static final long NEXT_DEVICE_ID = 5001;

    private static class Account {
        final long id;
        final String name;
        String password;

        Account(long id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }

        ACUserInfo info() {
            return new ACUserInfo(id, name);
        }
    }

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByOpenId = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<Long, Long> tempTypes = new HashMap<>();
    private final Random random = new Random();
    private long nextUserId = 1001;

    private final Oven oven;
    /** The user the oven is bound to, 0 when unbound. */
    private long ovenOwner;

    ACCloud(ACSocketManager sockets, Handler handler) {
        oven = new Oven(sockets, handler);
    }

    // ---- accounts

    synchronized boolean exists(String email) {
        return accountsByEmail.containsKey(email);
    }

    synchronized void sendVerifyCode(String email) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        verifyCodes.put(email, code);
        Log.i(TAG, "verification code for " + email + ": " + code);
    }

    synchronized ACUserInfo register(String email, String password, String nickName, String code)
            throws ACException {
        checkCode(email, code);
        if (accountsByEmail.containsKey(email)) {
            throw new ACException(ACCOUNT_EXISTS, "account exists");
        }
        verifyCodes.remove(email);
        Account account = new Account(nextUserId++, nickName, password);
        accountsByEmail.put(email, account);
        return account.info();
    }

    synchronized ACUserInfo login(String email, String password) throws ACException {
        Account account = account(email);
        if (!account.password.equals(password)) {
            throw new ACException(PASSWORD_WRONG, "password wrong");
        }
        return account.info();
    }

    synchronized ACUserInfo resetPassword(String email, String password, String code) throws ACException {
        checkCode(email, code);
        Account account = account(email);
        verifyCodes.remove(email);
        account.password = password;
        return account.info();
    }

    /** One account per platform and open id, created on first use. */
    synchronized ACUserInfo loginWithOpenId(ACThirdPlatform platform, String openId) {
        String key = platform + ":" + openId;
        Account account = accountsByOpenId.get(key);
        if (account == null) {
            account = new Account(nextUserId++, "", null);
            accountsByOpenId.put(key, account);
        }
        return account.info();
    }

    private void checkCode(String email, String code) throws ACException {
        String sent = verifyCodes.get(email);
        if (sent == null) {
            throw new ACException(CODE_NOT_SENT, "no verification code sent");
        }
        if (!sent.equals(code)) {
            throw new ACException(CODE_WRONG, "verification code wrong");
        }
    }

    private Account account(String email) throws ACException {
        Account account = accountsByEmail.get(email);
        if (account == null) {
            throw new ACException(ACCOUNT_NOT_EXIST, "account not exist");
        }
        return account;
    }

    // ---- devices

    /** The oven joins the phone's network and connects to the cloud, which gives it a logical id. */
    synchronized ACDeviceBind linkOven() {
        if (oven.getLogicalId() == 0) {
            oven.join(NEXT_DEVICE_ID);
        }
        return new ACDeviceBind(Oven.PHYSICAL_ID, Oven.SUB_DOMAIN_ID);
    }

    synchronized List<ACUserDevice> devices(long userId) {
        if (ovenOwner == userId) {
            return Collections.singletonList(new ACUserDevice(oven.getLogicalId()));
        }
        return new ArrayList<>();
    }

    synchronized ACUserDevice bind(long userId, String physicalDeviceId) throws ACException {
        if (!Oven.PHYSICAL_ID.equals(physicalDeviceId) || oven.getLogicalId() == 0) {
            throw new ACException(DEVICE_NOT_FOUND, "device not found");
        }
        if (ovenOwner != 0) {
            throw new ACException(DEVICE_BOUND, "device already bound");
        }
        ovenOwner = userId;
        return new ACUserDevice(oven.getLogicalId());
    }

    synchronized void unbind(long userId, long deviceId) throws ACException {
        if (ovenOwner != userId || oven.getLogicalId() != deviceId) {
            throw new ACException(DEVICE_NOT_BOUND, "device not bound to this user");
        }
        ovenOwner = 0;
    }

    /** The oven when deviceId names it and it is bound to userId. */
    private Oven ovenOf(long userId, long deviceId) throws ACException {
        if (ovenOwner == 0 || ovenOwner != userId || oven.getLogicalId() != deviceId) {
            throw new ACException(DEVICE_OFFLINE, "device offline");
        }
        return oven;
    }

    // ---- services

    /** Handles a service request made by the logged-in user sessionUserId. */
    synchronized ACMsg handle(long sessionUserId, String service, ACMsg req) throws ACException {
        String name = req.getName();
        ACMsg reply = ACMsg.getACMsg(service);
        if ("gourmiaService".equals(service)) {
            long userId = req.getLong("userId");
            if ("setTempType".equals(name)) {
                tempTypes.put(userId, req.getLong("tempType"));
                return reply;
            }
            if ("getTempType".equals(name)) {
                ACObject actionData = new ACObject();
                actionData.put("tempType", tempType(userId));
                reply.put("actionData", actionData);
                return reply;
            }
            Oven o = ovenOf(userId, req.getLong("deviceId"));
            if ("setCookTempTime".equals(name)) {
                long high = req.getLong("temperatureTargetHigh");
                int tenths = req.getLong("tempType") == 0
                        ? (int) (high * 10 + req.getLong("temperatureTargetLow"))
                        : (int) Math.round((high - 32) * 50 / 9.0);
                o.cook(tenths, (int) (req.getLong("cookHourTarget") * 60 + req.getLong("cookMinuteTarget")));
                return reply;
            }
            if ("setWorkState".equals(name) && req.getLong("workState") == Oven.WORK_STOPPED) {
                o.stop();
                return reply;
            }
            if ("setPromptSoundFlag".equals(name)) {
                o.setPromptSoundFlag(req.getLong("promptSoundFlag"));
                return reply;
            }
            if ("getCookTempTime".equals(name)) {
                reply.put("actionData", cookTempTime(o.state(), tempType(userId)));
                return reply;
            }
        } else if ("zc-dstore".equals(service)) {
            Oven o = ovenOf(sessionUserId, req.getLong("deviceId"));
            if ("scanDeviceData".equals(name)) {
                reply.put("objects", o.history());
                return reply;
            }
            if ("findDeviceData".equals(name)) {
                reply.put("object", o.state());
                return reply;
            }
        } else if ("zc-device-service".equals(service) && "getDeviceFaultStatus".equals(name)) {
            reply.put("faultStatus", ovenOf(sessionUserId, req.getLong("logicalId")).faultStatus());
            return reply;
        }
        throw new ACException(UNKNOWN_REQUEST, "unknown request " + service + "/" + name);
    }

    private long tempType(long userId) {
        Long type = tempTypes.get(userId);
        return type == null ? 0 : type;
    }

    /** The oven's state in the user's unit: 0 Celsius (high and tenths), 1 Fahrenheit (whole). */
    private static ACObject cookTempTime(JsonObject state, long tempType) {
        int workState = state.get("workState").getAsInt();
        ACObject data = new ACObject();
        data.put("tempType", tempType);
        data.put("workState", workState);
        putTemperature(data, "tmpTargetHigh", "temperatureTargetLow",
                tenths(state, "temperatureTarget"), tempType);
        putTemperature(data, "tmpCurrentHigh", "tmpCurrentLow",
                tenths(state, "temperatureCurrent"), tempType);
        data.put("cookStr", workState == Oven.WORK_NOTHING_SET ? ""
                : hoursMinutes(state, "cookHourTarget", "cookMinuteTarget"));
        data.put("cookTime", hoursMinutes(state, "cookLeftHour", "cookLeftMinute"));
        return data;
    }

    private static int tenths(JsonObject state, String prefix) {
        return state.get(prefix + "High").getAsInt() * 10 + state.get(prefix + "Low").getAsInt();
    }

    private static void putTemperature(ACObject data, String highKey, String lowKey, int tenths, long tempType) {
        if (tempType == 0) {
            data.put(highKey, tenths / 10);
            data.put(lowKey, tenths % 10);
        } else {
            data.put(highKey, Math.round(tenths * 9 / 50.0 + 32));
            data.put(lowKey, 0);
        }
    }

    private static String hoursMinutes(JsonObject state, String hourKey, String minuteKey) {
        return String.format(Locale.US, "%02d:%02d",
                state.get(hourKey).getAsInt(), state.get(minuteKey).getAsInt());
    }
}
