/*
 * Builds request messages for a remote cloud service through the AC SDK and relays each
 * asynchronous reply to the caller's callback. Each method starts from an ACMsg of the same type
 * and sets a message name plus fields. Every message carries the user id, and all but the
 * temperature-type calls also carry ConstantCache.deviceId, which is read at call time and so must
 * be set first. Each reply is adapted: errors pass through unchanged, and a success becomes either
 * a bare completion or a value taken from the reply's "actionData" object. The class keeps no
 * state of its own.
 */
package com.telrivel.smart.utils;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.telrivel.smart.config.Config;
import com.telrivel.smart.config.ConstantCache;

import java.util.Date;

/**
 * 与设备通讯的工具类
 */
public class ACMsgHelper {

    /**
     * 设置温度类型:华氏或摄氏
     *
     * @param userId
     * @param type
     * @param callback
     */
    public void setTempType(long userId, long type, final VoidCallback callback) {
        // Unlike the other setters, this message carries no device id, only the user id and the
        // chosen type.
        ACMsg msg = ACMsg.getACMsg("gourmiatype");
        msg.setName("setTempType");
        msg.put("tempType", type);
        msg.put("userId", userId);

        // Every request goes to the same service and version with message type "gourmiatype";
        // only the message name and fields differ.
        AC.sendToService("YOUR_SUBDOMAIN", "gourmiaService", Config.serviceVersion, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                // The SDK exception is forwarded as is, so callers see the service's own error.
                callback.error(e);
            }

            @Override
            public void success(ACMsg acMsg) {
                // The reply payload is discarded; the caller only learns that the request
                // completed.
                callback.success();
            }
        });
    }

    /**
     * 设置播放提示音标志
     *
     * @param userId
     * @param playing
     * @param callback
     */
    public void setPromptSoundFlag(long userId, long playing, final VoidCallback callback) {
        ACMsg msg = ACMsg.getACMsg("gourmiatype");
        msg.setName("setPromptSoundFlag");
        // The device id comes from a shared static field at the moment of the call, not from a
        // parameter.
        msg.put("deviceId", ConstantCache.deviceId);
        msg.put("userId", userId);
        msg.put("promptSoundFlag", playing);
        AC.sendToService("YOUR_SUBDOMAIN", "gourmiaService", Config.serviceVersion, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                callback.error(e);
            }

            @Override
            public void success(ACMsg acMsg) {
                callback.success();
            }
        });
    }

    /**
     * 查询设备温度时间信息
     *
     * @param userId
     * @param callback
     */
    public void queryTempData(long userId, final PayloadCallback<ACObject> callback) {
        ACMsg msg = ACMsg.getACMsg("gourmiatype");
        msg.setName("getCookTempTime");
        msg.put("deviceId", ConstantCache.deviceId);
        msg.put("userId", userId);
        AC.sendToService("YOUR_SUBDOMAIN", "gourmiaService", Config.serviceVersion, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                callback.error(e);
            }

            @Override
            public void success(ACMsg acMsg) {
                // The "actionData" object is handed over unparsed, so the caller must know its
                // field names.
                ACObject actionData = acMsg.getACObject("actionData");
                callback.success(actionData);
            }
        });
    }

    /**
     * 获取温度类型:华氏或摄氏
     *
     * @param userId
     * @param callback
     */
    public void getTempType(long userId, final PayloadCallback<Long> callback) {
        ACMsg msg = ACMsg.getACMsg("gourmiatype");
        msg.setName("getTempType");
        msg.put("userId", userId);
        AC.sendToService("YOUR_SUBDOMAIN", "gourmiaService", Config.serviceVersion, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                callback.error(e);
            }

            @Override
            public void success(ACMsg acMsg) {
                ACObject actionData = acMsg.getACObject("actionData");
                // Reads the same "tempType" key name that setTempType writes.
                long tempType = actionData.getLong("tempType");
                callback.success(tempType);
            }
        });
    }

    /**
     * 开始烹饪
     *
     * @param userId
     * @param setHighTemp
     * @param setLowTemp
     * @param setHour
     * @param setMinute
     * @param tempType
     * @param callback
     */
    public void startCooking(long userId, int setHighTemp,//温度高值
                             int setLowTemp,//温度低值
                             int setHour,//设置工作小时
                             int setMinute,//设置工作分钟
                             long tempType, final VoidCallback callback) {
        // The start time comes from the phone's local clock at call time, as hour and minute only,
        // with no date or seconds. For example, a call at 14:05 asking for 1 h 30 min sends
        // cookStartTimeHour 14, cookStartTimeMinute 5, cookHourTarget 1 and cookMinuteTarget 30.
        Date current = new Date();
        ACMsg msg = ACMsg.getACMsg("gourmiatype");
        msg.setName("setCookTempTime");
        msg.put("deviceId", ConstantCache.deviceId);
        msg.put("userId", userId);
        // The high and low targets are sent unconverted, with tempType in the same message.
        msg.put("temperatureTargetHigh", setHighTemp);
        msg.put("temperatureTargetLow", setLowTemp);
        msg.put("cookStartTimeHour", current.getHours());
        msg.put("cookStartTimeMinute", current.getMinutes());
        msg.put("cookHourTarget", setHour);
        msg.put("cookMinuteTarget", setMinute);
        msg.put("tempType", tempType);

        AC.sendToService("YOUR_SUBDOMAIN", "gourmiaService", Config.serviceVersion, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                callback.error(e);
            }

            @Override
            public void success(ACMsg acMsg) {
                callback.success();
            }
        });
    }

    /**
     * 停止烹饪
     *
     * @param userId
     * @param callback
     */
    public void stopCooking(long userId, final VoidCallback callback) {
        ACMsg msg = ACMsg.getACMsg("gourmiatype");
        // Stopping is sent as a work-state change rather than under its own message name, and 2 is
        // the only work state this class sends.
        msg.setName("setWorkState");
        msg.put("deviceId", ConstantCache.deviceId);
        msg.put("userId", userId);
        msg.put("workState", 2);

        AC.sendToService("YOUR_SUBDOMAIN", "gourmiaService", Config.serviceVersion, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                callback.error(e);
            }

            @Override
            public void success(ACMsg acMsg) {
                callback.success();
            }
        });
    }
}
