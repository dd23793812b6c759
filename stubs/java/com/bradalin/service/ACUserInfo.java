package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's account record: user id and nickname.
 */
public class ACUserInfo {

    private final long userId;
    private final String name;

    public ACUserInfo(long userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
