/*
 * Base for the app's screens. onCreate injects the annotated views and click handlers, reports app
 * start to the push agent and applies the saved language. Subclasses must call super.onCreate
 * before touching any injected field. The language is read as an int under "lan" in the "smart"
 * preferences, where 0 is English, 1 is Hong Kong Chinese and 2 is mainland Chinese, and it is
 * applied twice: once by wrapping the base context and once by updating the resources'
 * configuration. onResume records each screen as the app's top activity.
 */
package com.telrivel.smart.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.utils.AppLanguageUtils;
import com.telrivel.smart.view.ImageTextView;
import com.umeng.message.PushAgent;

import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * activity 基类
 */

public class XBaseActivity extends FragmentActivity {


    /**
     * 返回键
     */
    @ViewInject(R.id.tv_back)
    ImageTextView tv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event methods; before this call they are
        // null and unbound.
        x.view().inject(this);
        PushAgent.getInstance(this).onAppStart();

        initLanguage();
    }

    /**
     * 记录当前顶层 Activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resumed screen replaces the previous one as the app's recorded top activity.
        MainApplication.getInstance().setmTopActivity(this);
    }

    /**
     * 返回键单击
     */
    @Event(value = R.id.tv_back, type = View.OnClickListener.class)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 返回键图片单击
     */
    @Event(value = R.id.iv_back, type = View.OnClickListener.class)
    private void onBackImgClick(View view) {
        finish();
    }

    /*修改语言*/
    protected void initLanguage(){

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        SharedPreferences sp = getSharedPreferences("smart", MODE_PRIVATE);
        int lan = sp.getInt("lan",0);
        // Any value other than 0, 1 or 2 leaves the current locale unchanged.
        switch (lan) {
            case 0:
                config.locale = new Locale("en", "");
                break;
            case 1:
                config.locale = new Locale("zh","HK");
                break;
            case 2:
                config.locale = new Locale("zh","CN");
                break;
        }
        // Updating the shared resources in place covers lookups that go through getResources
        // rather than the wrapped context.
        resources.updateConfiguration(config, dm);//修改语言
    }

    /*修改语言*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so it reads preferences through newBase because this activity has
        // no context yet.
        SharedPreferences sp = newBase.getSharedPreferences("smart", MODE_PRIVATE);
        int lan = sp.getInt("lan",0);

        switch (lan) {
            case 0:
                // The default 0 selects English, so a fresh install starts in English.
                super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, "en"));
                break;
            case 1:
                super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, "zh-HK"));
                break;
            case 2:
                super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, "zh"));
                break;
        }
    }

}
