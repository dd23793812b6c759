/*
 * Error codes for user-name and password failures, matched against returned values.
 */
package com.telrivel.smart.model;

public class ACReturnValue {
    //用户名、密码相关
    public static final int USER_NO_EXIST = 3501;//用户不存在
    public static final int PASSWORD_WRONG = 3504;//密码错误
}
