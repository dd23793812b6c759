/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Session): the sign-in service cannot be reached here, so the phone
 * has one signed-in Facebook account and opening a session issues that account a fresh access token at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A login session. State changes reach the callbacks on the main thread, posted through a Handler on the main
 * looper, as the SDK does after its login UI.
 */
public class Session {
    private static final String TOKEN_KEY = "com.facebook.Session.token";
    /** Tokens issued and not yet cleared: the ones the stand-in Graph API accepts. */
    private static final Set<String> LIVE_TOKENS = Collections.synchronizedSet(new HashSet<String>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens a new session and makes it the active one. Without a login UI allowed there is no way to sign in, so
     * nothing is opened and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /** Keeps the session's token (if it has one) in the bundle. */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.accessToken != null) {
            bundle.putString(TOKEN_KEY, session.accessToken);
        }
    }

    /**
     * Makes a session from a token kept by {@link #saveSession}, in state CREATED_TOKEN_LOADED, or returns null when
     * the bundle holds none.
     *
     * @param applicationId unused: the stand-in serves this one app (callers pass null)
     */
    public static Session restoreSession(Context context, String applicationId, StatusCallback callback,
            Bundle bundle) {
        String token = bundle.getString(TOKEN_KEY);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.CREATED_TOKEN_LOADED;
        session.addCallback(callback);
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Goes to OPENING now and to OPENED on the main thread, keeping a restored token or issuing a fresh one.
     */
    public void openForRead(OpenRequest request) {
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is "
                    + state);
        }
        if (request.callback != null) {
            addCallback(request.callback);
        }
        setState(SessionState.OPENING);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    byte[] bytes = new byte[24];
                    RANDOM.nextBytes(bytes);
                    StringBuilder token = new StringBuilder();
                    for (byte b : bytes) {
                        token.append(String.format("%02x", b & 0xff));
                    }
                    accessToken = token.toString();
                    LIVE_TOKENS.add(accessToken);
                }
                setState(SessionState.OPENED);
            }
        });
    }

    /** Logs out: the token stops being accepted and the session is CLOSED. */
    public void closeAndClearTokenInformation() {
        if (accessToken != null) {
            LIVE_TOKENS.remove(accessToken);
            accessToken = null;
        }
        setState(SessionState.CLOSED);
    }

    /** There is no login activity here, so there is never a result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** True when this session is open with a token that is still accepted. */
    boolean hasValidToken() {
        return isOpened() && accessToken != null && LIVE_TOKENS.contains(accessToken);
    }

    private void setState(final SessionState newState) {
        state = newState;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    /** Runs the task later on the main thread. */
    static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** What to open a session with: here only the callback to add. */
    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
