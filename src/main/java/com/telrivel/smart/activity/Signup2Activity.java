/*
 * Completes sign-up or password reset using the email, code and flag received from
 * Signup1Activity. The next button checks the nickname (sign-up only), a password length of 6 to
 * 20 and a matching confirmation, then calls register or resetPsd. Both success callbacks log in
 * the returned user through MainApplication.UserLogin, store the email under "email" and open
 * IndexActivity with page "registerForShow". Both error callbacks show the error code as a number,
 * except 3505 and 3506, which get verification-code messages. The code from the previous step is
 * checked only by the server.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.model.UserInfo;
import com.telrivel.smart.utils.AppUtils;
import com.telrivel.smart.view.CustomProgressDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_signup2)
public class Signup2Activity extends XBaseActivity {

    @ViewInject(R.id.edit_nname)
    private EditText edit_nname;
    @ViewInject(R.id.edit_passwd)
    private EditText et_passwd;
    @ViewInject(R.id.edit_passwdcfm)
    private EditText et_passwdcfm;
    /**
     * email and code are filled from the extras in initView. Either is null if its extra is
     * absent.
     */
    private String email;
    private String code;
    Animation shake;
    private CustomProgressDialog p = null;
    /**
     * Same meaning as in Signup1Activity: 0 registers, any other value resets the password.
     */
    private int psdFlg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        psdFlg = getIntent().getIntExtra("flg", 0);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        p = CustomProgressDialog.createDialog(this);
        p.setCancelable(false);
        initView();
    }

    private void initView() {
        email = getIntent().getStringExtra("email");
        code = getIntent().getStringExtra("code");
    }

    @Event(value = R.id.btn_next, type = View.OnClickListener.class)
    private void onRegisterCheck(View v) {
        // A nickname is required only when registering; reset mode skips this check. Only an empty
        // field fails, so a nickname of spaces passes.
        if (psdFlg == 0 && edit_nname.getText().toString().length() == 0) {// 用户昵称为空
            Toast.makeText(Signup2Activity.this, "input nickname please", Toast.LENGTH_SHORT)
                .show();
            edit_nname.startAnimation(shake);
        } else if (et_passwd.getText().toString().length() < 6
                   || et_passwd.getText().length() > 20) {// 密码长度不符合
            AppUtils.showToast(getApplicationContext(), "password length should be greater than 6");
            et_passwd.startAnimation(shake);
        } else if (!et_passwd.getText().toString().equals(et_passwdcfm.getText().toString())) {// 两次输入密码不相同
            AppUtils.showToast(getApplicationContext(), "the old and new password not same");
            et_passwdcfm.startAnimation(shake);
        } else {// 注册或重置密码
            if (psdFlg == 0) {
                register(email, et_passwd.getText().toString(), code);
            } else {
                resetPsd(email, et_passwd.getText().toString(), code);
            }
        }
    }

    /**
     * The nickname is read from its field at call time rather than passed in, and null is passed
     * as the second argument. The dialog is shown before the asynchronous call and dismissed first
     * in each callback.
     */
    private void register(final String email, String password, String verifyCode) {
        p.setMessage("registering...");
        p.show();
        AC.accountMgr().register(email, null, password, edit_nname.getText().toString(), verifyCode,
            new PayloadCallback<ACUserInfo>() {
                @Override
                public void success(ACUserInfo value) {
                    p.dismiss();
                    // The user id and name returned by the service, not the typed nickname, build
                    // the UserInfo that is logged in.
                    MainApplication.UserLogin(new UserInfo(value.getUserId(), value.getName()));
                    PreferencesUtils.putString(getApplicationContext(), "email", email);
                    Intent intent = new Intent(Signup2Activity.this, IndexActivity.class);
                    intent.putExtra("page", "registerForShow");
                    startActivity(intent);
                    AppUtils.showToast(getApplicationContext(), "registered successful");
                }

                @Override
                public void error(ACException e) {
                    p.dismiss();

                    // 3505 and 3506 get readable messages. Any other code, for example 1001, is
                    // shown as the bare text "1001".
                    if(e.getErrorCode()==3505){
                        AppUtils.showToast(getApplicationContext(), "verification code is wrong");
                    }else if(e.getErrorCode()==3506){
                        AppUtils.showToast(getApplicationContext(), "verification code is invalid");
                    }else{
                        AppUtils.showToast(getApplicationContext(), e.getErrorCode() + "");
                    }
                }
            });
    }

    /**
     * Mirrors register but sends no nickname. The success path logs the user in and opens
     * IndexActivity with the same page extra as registration.
     */
    private void resetPsd(final String email, String password, final String verifyCode) {
        p.setMessage("resetting...");
        p.show();
        AC.accountMgr().resetPassword(email, password, verifyCode,
            new PayloadCallback<ACUserInfo>() {
                @Override
                public void success(ACUserInfo value) {
                    p.dismiss();
                    MainApplication.UserLogin(new UserInfo(value.getUserId(), value.getName()));
                    PreferencesUtils.putString(getApplicationContext(), "email", email);
                    Intent intent = new Intent(Signup2Activity.this, IndexActivity.class);
                    intent.putExtra("page", "registerForShow");
                    startActivity(intent);
                    AppUtils.showToast(getApplicationContext(), "reset password successful");
                }

                @Override
                public void error(ACException e) {
                    p.dismiss();
                    if(e.getErrorCode()==3505){
                        AppUtils.showToast(getApplicationContext(), "verification code is wrong");
                    }else if(e.getErrorCode()==3506){
                        AppUtils.showToast(getApplicationContext(), "verification code is invalid");
                    }else{
                        AppUtils.showToast(getApplicationContext(), e.getErrorCode() + "");
                    }
                }
            });
    }
}
