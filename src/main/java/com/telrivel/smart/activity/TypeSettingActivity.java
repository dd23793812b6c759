/*
 * Lets the user choose Celsius or Fahrenheit for readings. onCreate asks the cloud helper for the
 * stored type and checks the matching radio button. The button sends the choice back and shows a
 * blocking dialog until the reply. On success the screen closes; on failure it stays open for
 * another try.
 */
package com.telrivel.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.utils.ACMsgHelper;
import com.telrivel.smart.view.CustomProgressDialog;

import org.eclipse.jetty.util.log.Log;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_type_setting)
public class TypeSettingActivity extends XBaseActivity {

    @ViewInject(R.id.rb_type_c)
    RadioButton rb_type_c;

    @ViewInject(R.id.rb_type_f)
    RadioButton rb_type_f;

    /**
     * 进度条弹出框
     */
    private CustomProgressDialog p = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        p = CustomProgressDialog.createDialog2(this);
        p.setMessage("Setting...");//进度条弹出框设置
        p.setCancelable(false);///设置进度条把关闭功能屏蔽

        //数据请求
        getTempType();
    }

    private void getTempType() {
        ACMsgHelper msgHelper = new ACMsgHelper();
        msgHelper.getTempType(MainApplication.mUser.getUserId(), new PayloadCallback<Long>() {
            @Override
            public void success(Long tempType) {
                // 0 checks Celsius and 1 checks Fahrenheit; any other value leaves both buttons
                // unchecked.
                rb_type_c.setChecked(tempType == 0);
                rb_type_f.setChecked(tempType == 1);
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(TypeSettingActivity.this, "query temperature type failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Event(value = R.id.btn_temptypeset, type = View.OnClickListener.class)
    private void onTemptypesetClick(View view) {
        ACMsgHelper msgHelper = new ACMsgHelper();
        // The dialog cannot be cancelled, so it blocks input until one of the callbacks dismisses
        // it.
        p.show();
        // Sends 0 when Celsius is checked and 1 otherwise, so having neither button checked sends
        // Fahrenheit.
        msgHelper.setTempType(MainApplication.mUser.getUserId(), rb_type_c.isChecked() ? 0L : 1L, new VoidCallback() {
            @Override
            public void success() {
                p.dismiss(); ///数据返回关闭弹出框
                Toast.makeText(TypeSettingActivity.this, "setting temperature type successfully", Toast.LENGTH_SHORT).show();
                // Closing here means the previous screen is shown again.
                TypeSettingActivity.this.finish();
            }

            @Override
            public void error(ACException e) {
                p.dismiss(); ///数据返回关闭弹出框
                Toast.makeText(TypeSettingActivity.this, "setting temperature type failed", Toast.LENGTH_SHORT).show();
                Log.info("setting tempType failed", e.getMessage());
            }
        });
    }

}
