package com.telrivel.smart.model;

/**
 * The logged-in user as the app keeps it: the cloud user id and the nickname.
 */
public class UserInfo {
    private long userId;
    private String nickName;

    public UserInfo(long userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
