/*
 * Runs the first step of sign-up or password reset. The "flg" extra picks the mode: 0 means
 * sign-up and any other value means reset. The send button checks the email format, asks the
 * account manager whether the address already exists, and requests a verification code only when
 * the answer fits the mode. The next button checks the email format and that the code is six
 * characters long, then forwards email, code and flag to Signup2Activity. The code is not verified
 * on this screen. The dialog built in onCreate is shown only while a code is being sent and is
 * dismissed in both send callbacks.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.telrivel.smart.R;
import com.telrivel.smart.utils.AppUtils;
import com.telrivel.smart.utils.StringUtils;
import com.telrivel.smart.view.CustomProgressDialog;
import com.telrivel.smart.view.TimeButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_signup1)
public class Signup1Activity extends XBaseActivity {

    @ViewInject(R.id.et_email)
    private EditText et_email;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_theme)
    private TextView tv_theme;
    @ViewInject(R.id.btn_send)
    private TimeButton btn_send;
    /**
     * Loaded once in onCreate and replayed on whichever field fails a check.
     */
    Animation shake;
    /**
     * Made non-cancelable in onCreate, so the back key cannot close it while a send request is
     * pending. Only getVerifyCode's callbacks dismiss it.
     */
    private CustomProgressDialog p = null;
    /**
     * 0 means sign-up, anything else means reset. It sets the title in initView, flips the
     * existence check in onSendClick and is passed on unchanged to Signup2Activity.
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

    @Event(value = R.id.btn_next, type = View.OnClickListener.class)
    private void onNextClick(View v) {
        if (!StringUtils.isEmail(et_email.getText().toString())) {// 非邮箱
            AppUtils.showToast(getApplicationContext(), "input correct email please");
            et_email.startAnimation(shake);
        } else if (et_code.getText().toString().length() != 6) {// 验证码
            AppUtils.showToast(getApplicationContext(), "verification code is wrong");
            et_code.startAnimation(shake);
        } else {
            Intent intent = new Intent(Signup1Activity.this, Signup2Activity.class);
            intent.putExtra("email", et_email.getText().toString());
            intent.putExtra("code", et_code.getText().toString());
            intent.putExtra("flg", psdFlg);
            startActivity(intent);
        }
    }

    @Event(value = R.id.btn_send, type = View.OnClickListener.class)
    private void onSendClick(View v) {
        if (!StringUtils.isEmail(et_email.getText().toString())) {// 非邮箱
            AppUtils.showToast(getApplicationContext(), "input correct email please");
            et_email.startAnimation(shake);
        } else {
            // Declared final so the anonymous callback below can use it.
            final String email = et_email.getText().toString();
            AC.accountMgr().checkExist(email,
                new PayloadCallback<Boolean>() {
                    @Override
                    public void success(Boolean value) {
                        // A registered address is rejected in sign-up mode, and an unregistered
                        // one is rejected in reset mode. Only the remaining case sends a code. For
                        // example, with flg 1 and value false the user sees "This e-mail has not
                        // been registered" and no code is sent.
                        if (psdFlg == 0) {
                            if (value) {
                                AppUtils.showToast(getApplicationContext(),
                                    "this mail has been registered");
                                et_email.startAnimation(shake);
                            } else {
                                // The code goes to the address that was checked.
                                getVerifyCode(email);
                            }
                        } else {
                            if (!value) {
                                AppUtils.showToast(getApplicationContext(),
                                    "This e-mail has not been registered");
                                et_email.startAnimation(shake);
                            } else {
                                getVerifyCode(email);
                            }
                        }

                    }

                    @Override
                    public void error(ACException e) {
                        // The dialog has not been shown yet at this point, so there is nothing to
                        // dismiss. The service's own message is shown as it is.
                        AppUtils.showToast(getApplicationContext(), e.getMessage());
                    }
                });
        }
    }

    private void initView() {

        // A non-zero flag changes only the title. In sign-up mode the layout's default title
        // stays.
        if (psdFlg != 0) {
            tv_theme.setText("Reset Password");
        }
    }

    /**
     * Shows the dialog first, then maps the stored "lan" preference (file "smart", default 0) to
     * the number sent with the request: 0 gives 7, 1 gives 9, and any other value gives 8. For
     * example, lan 2 falls to the else branch and sends 8.
     */
    private void getVerifyCode(String email) {
        p.setMessage("sending verification code");
        p.show();
        int lan = getSharedPreferences("smart", 0).getInt("lan", 0);
        int langCode = 8;
        if (lan == 0) {
            langCode = 7;
        } else if (lan == 1) {
            langCode = 9;
        } else {
            langCode = 8;
        }
        AC.accountMgr().sendVerifyCode(email, langCode, new VoidCallback() {
            @Override
            public void success() {
                // The timer is started and the label reset only on success. A failed send leaves
                // the button as it was.
                btn_send.startTimer();
                p.dismiss();
                AppUtils.showToast(getApplicationContext(), "verification code has been sent");
                btn_send.setText(R.string.btnSend);
            }

            @Override
            public void error(ACException e) {
                p.dismiss();
                AppUtils.showToast(getApplicationContext(), "verification code sent failed");
            }
        });
    }
}
