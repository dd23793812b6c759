package com.telrivel.smart;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrivel.smart.activity.AppStartActivity;
import com.telrivel.smart.activity.CategoryActivity;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import webapi.RecipeApiServer;

/**
 * Starts the app under Robolectric from its launcher, with the recipe web API stand-in running, and
 * prints what each screen shows: the entry screen, then (skip) the home screen and its recipe
 * categories. Run it with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        RecipeApiServer server = RecipeApiServer.start();
        try {
            AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
            RegisterActivity register = TestUtil.startNext(start, RegisterActivity.class);
            print(register);
            register.findViewById(R.id.link_skip).performClick();
            IndexActivity index = TestUtil.startNext(register, IndexActivity.class);
            print(index);
            // xUtils drops a click that comes within 300 ms of the one before (double-tap guard)
            Thread.sleep(300);
            index.findViewById(R.id.ll_chref).performClick();
            final CategoryActivity categories = TestUtil.startNext(index, CategoryActivity.class);
            TestUtil.waitUntil("categories", new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return texts(categories.getWindow().getDecorView()).size() > 8;
                }
            });
            print(categories);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        activity.getWindow().getDecorView().measure(0, 0);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
