package com.telrivel.smart.utils;

/**
 * 常用URL
 */
public class Urls {
    /** 用于HTML的各种资源链接 **/
    public static final String home = "file:///android_asset/";//映射
}
