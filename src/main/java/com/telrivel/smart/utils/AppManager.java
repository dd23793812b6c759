package com.telrivel.smart.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理类: keeps the screens of one flow so they can be closed together.
 */
public class AppManager {
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes every kept activity and forgets them.
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
