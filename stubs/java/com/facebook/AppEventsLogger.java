/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.AppEventsLogger): there is no events server here, so activating
 * the app only writes a log line.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
