/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Request): the Graph API cannot be reached here, so requests are
 * answered in process for the phone's one signed-in account (its id from the system property "facebook.user.id").
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request. Only "/me" is known: it answers the signed-in user's id and name when the request's session
 * is open with a token the account issued, and no object otherwise.
 */
public class Request {
    private static final String DEFAULT_USER_ID = "100000000012345";
    private static final String USER_NAME = "Jamie Example";

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * @param parameters not read: "/me" always answers id and name
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** Answers each request later on the main thread. */
    public static void executeBatchAsync(Request... requests) {
        for (final Request request : requests) {
            Session.onMainThread(new Runnable() {
                @Override
                public void run() {
                    Response response = request.answer();
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            });
        }
    }

    private Response answer() {
        if (!"/me".equals(graphPath)) {
            return new Response(null, "unknown path " + graphPath);
        }
        if (session == null || !session.hasValidToken()) {
            return new Response(null, "no open session with a valid access token");
        }
        final JSONObject user = new JSONObject();
        try {
            user.put("id", System.getProperty("facebook.user.id", DEFAULT_USER_ID));
            user.put("name", USER_NAME);
        } catch (JSONException e) {
            return new Response(null, e.toString());
        }
        return new Response(new GraphUser() {
            @Override
            public JSONObject getInnerJSONObject() {
                return user;
            }
        }, null);
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
