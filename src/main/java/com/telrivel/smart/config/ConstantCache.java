/*
 * Mutable static fields that act as process-wide shared state for device, location and activity
 * data. Any class can read or overwrite them without synchronization. Only deviceId starts from
 * stored preferences; the rest start as null, zero, false or "--".
 */
package com.telrivel.smart.config;

import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.bradalin.utils.PreferencesUtils;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.utils.AppManager;

import java.util.List;

/**
 * constant，控制程序全局变量
 */
public class ConstantCache {

    public static ACUserDevice userDevice;
    /**
     * Read once, when the class is first loaded, through MainApplication.getInstance(), so the
     * application instance must exist by then. It is 0 when nothing is stored, and later
     * preference writes do not refresh it.
     */
    public static long deviceId = PreferencesUtils.getLong(MainApplication.getInstance(), "deviceId", 0);
    public static ACObject acObject;
    public static List<ACDeviceBind> deviceInfoList;

    public static AppManager appManager = new AppManager();  //  Activity管理类

    /**
     * "--" is a placeholder shown until a real city is assigned.
     */
    public static String localtionCity = "--";  //定位城市

    public static String customCity = "--"; //检索城市

    public static boolean isDeviceOnline; // 设备是否在线

    public static String physicalDeviceId;
    public static String deviceName;   //设备昵称
    public static String deviceDefaultName; //设备默认名称
    public static int deviceModel;     //设备型号
    public static long owner;         //所有者
    public static long subDomainId;
}
