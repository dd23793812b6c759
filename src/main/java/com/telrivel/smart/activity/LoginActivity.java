/*
 * Validates the email field, then logs in through the account manager while a non-cancelable
 * progress dialog is shown. On success, the user is stored in MainApplication, IndexActivity is
 * started, the email is saved to preferences and this screen finishes. Failures map error codes to
 * toast messages.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.model.ACReturnValue;
import com.telrivel.smart.model.UserInfo;
import com.telrivel.smart.utils.AppUtils;
import com.telrivel.smart.utils.StringUtils;
import com.telrivel.smart.view.CustomProgressDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A login screen that offers login via email/password.
 */
@ContentView(R.layout.activity_login1)
public class LoginActivity extends XBaseActivity {

    @ViewInject(R.id.edit_email)
    private EditText et_email;
    @ViewInject(R.id.edit_passwd)
    private EditText et_passwd;

    /**
     * Shake animation, played on the email field when the address does not pass
     * StringUtils.isEmail.
     */
    Animation shake;

    ACAccountMgr accountMgr;

    /**
     * Created in onCreate and made non-cancelable, so only login's callbacks or its catch block
     * close it.
     */
    CustomProgressDialog p = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions here are swallowed, so shake, p or accountMgr can stay null if any step
        // fails.
        try {
            super.onCreate(savedInstanceState);
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            p = CustomProgressDialog.createDialog(this);
            p.setCancelable(false);
            accountMgr = AC.accountMgr();
        } catch (Exception e) {
        }
    }

    @Event(value = R.id.textView, type = View.OnClickListener.class)
    private void onForgetPasswordClick(View v) {
        Intent intent = new Intent(LoginActivity.this, Signup1Activity.class);
        // Passes flg 1 so Signup1Activity is opened from the forgot-password link.
        intent.putExtra("flg", 1);
        startActivity(intent);
    }

    @Event(value = R.id.button, type = View.OnClickListener.class)
    private void loginCheck(View v) {
        try {
            // Only the email is checked; the password goes to login as typed, even when empty.
            if (!StringUtils.isEmail(et_email.getText().toString())) {
                AppUtils.showToast(getApplicationContext(), "input correct email please");
                et_email.startAnimation(shake);
                return;
            }

            login(et_email.getText().toString(), et_passwd.getText().toString());
        } catch (Exception e) {
        }
    }

    public void login(final String email, String passwd) {
        try {
            p.setMessage("logging in...");
            p.show();
            accountMgr.login(email, passwd, new PayloadCallback<ACUserInfo>() {
                @Override
                public void success(ACUserInfo acUserInfo) {
                    // The user must be stored before IndexActivity starts, because its push setup
                    // reads MainApplication.mUser.getUserId().
                    MainApplication.UserLogin(new UserInfo(acUserInfo.getUserId(), acUserInfo.getName()));
                    Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                    intent.putExtra("page", "loginForShow");
                    startActivity(intent);
                    // Saves the email that was used, under the preference key "email".
                    PreferencesUtils.putString(getApplicationContext(), "email", email);
                    // Finishing removes this screen from the back stack, so back from
                    // IndexActivity does not return here.
                    finish();
                    p.dismiss();
                    AppUtils.showToast(getApplicationContext(), "login success");
                }

                @Override
                public void error(ACException e) {
                    p.dismiss();
                    // 404 and INTERNET_ERROR are both shown as a network error. A missing user and
                    // a wrong password get their own messages, and only unmatched codes print a
                    // stack trace.
                    if (e.getErrorCode() == 404 || e.getErrorCode() == ACException.INTERNET_ERROR) {
                        AppUtils.showToast(getApplicationContext(), "network error");
                    } else if (e.getErrorCode() == ACReturnValue.USER_NO_EXIST) {
                        AppUtils.showToast(getApplicationContext(), "user not exist");
                    } else if (e.getErrorCode() == ACReturnValue.PASSWORD_WRONG) {
                        AppUtils.showToast(getApplicationContext(), "password is wrong");
                    } else {
                        AppUtils.showToast(getApplicationContext(), "login error");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure still dismisses the dialog so the screen does not stay
            // blocked.
            e.printStackTrace();
            p.dismiss();
        }

    }

}
