package com.telrivel.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the entry screen, which forwards a logged-in user to the home screen.
 */
public class AppStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }
}
