/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.widget.LoginButton): a plain button. There is no login UI here;
 * the app opens and closes the session itself from its own click listener.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Keeps the read permissions and the user-info callback it is given; nothing in this stand-in asks for them.
 */
public class LoginButton extends Button {
    private List<String> readPermissions;
    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }
}
