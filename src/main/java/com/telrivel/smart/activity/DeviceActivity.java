/*
 * Searches for a device over the current Wi-Fi network and hands each one found to
 * Device2Activity. onCreate builds the dialog, gets the activator and shows the SSID it reports.
 * The connect button first checks that the phone is online and on Wi-Fi. It then starts the link
 * with that SSID and the typed password. The eye icon switches the password field between masked
 * and shown.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.telrivel.smart.R;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.NetUtils;
import com.telrivel.smart.view.CustomProgressDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * DeviceActivity class
 *
 * look for link and get physicalDeviceId and subDomainId
 *
 */
@ContentView(R.layout.activity_device)
public class DeviceActivity extends XBaseActivity {
    private ACDeviceActivator deviceActivator;
    private String ssid;
    private String password;
    private String physicalDeviceId;
    /**
     * Toggled on each icon tap. After the first tap it is true, and the field is masked at that
     * point.
     */
    private boolean psdView = false;  //view password
    private long subDomainId;
    private CustomProgressDialog p = null;
    @ViewInject(R.id.edit_wifipsd)
    private EditText edit_wifipsd;
    @ViewInject(R.id.tv_wifi)
    private TextView tv_wifi;
    @ViewInject(R.id.iv_psdstate)
    private ImageView  iv_psdstate ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p = CustomProgressDialog.createDialog(this);
        p.setCancelable(false);
        // The SSID is read once here. A network change after the screen opens is not shown in
        // tv_wifi and does not reach the link call.
        deviceActivator = AC.deviceActivator(2);
        ssid = deviceActivator.getSSID();
        tv_wifi.setText(ssid);
    }

    @Event(value = R.id.iv_psdstate,type = View.OnClickListener.class)
    private void onPsdClick(View v){
        if (!psdView){
            iv_psdstate.setImageResource(R.drawable.ciphericon);
            // The password is masked.
            edit_wifipsd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
            iv_psdstate.setImageResource(R.drawable.clearicon);
            // The password is shown.
            edit_wifipsd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Flipped after the input type is set, so the next tap takes the other branch.
        psdView = !psdView;
    }

    /**
     * connect wifi
     */
    @Event(value = R.id.btnConnectwifi,type = View.OnClickListener.class)
    private void onConnectwifiClick(View v){
        // Being offline and being on mobile data both end in the same msg_wifi_router toast.
        if (NetUtils.isConnected(this)) {
            if (NetUtils.isWifi(this)) {      //判断是否是GPRS或者是wifi
                p.setMessage(getString(R.string.msg_find_device));
                p.show();
                // The password is read at tap time and passed as typed, even when it is empty.
                password = edit_wifipsd.getText().toString();
                deviceActivator.startAbleLink(ssid, password, AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceBind>>() {
                    @Override
                    public void success(List<ACDeviceBind> deviceBinds) {
                        // Each bind stops the link, records its ids, registers this activity with
                        // appManager and starts Device2Activity. Two binds start two screens, and
                        // the fields keep the second bind's ids. An empty list skips the loop, so
                        // the dialog closes with no message and stopAbleLink is not called.
                        for (ACDeviceBind bind : deviceBinds) {
                            deviceActivator.stopAbleLink();
                            physicalDeviceId = bind.getPhysicalDeviceId();
                            subDomainId = bind.getSubDomainId();
                            Intent intent = new Intent(DeviceActivity.this, Device2Activity.class);
                            intent.putExtra("physicalDeviceId", physicalDeviceId);
                            intent.putExtra("subDomainId", subDomainId);
                            ConstantCache.appManager.addActivity(DeviceActivity.this);
                            startActivity(intent);
                        }
                        p.dismiss();
                    }
                    @Override
                    public void error(ACException e) {
                        // On failure or timeout the dialog closes and msg_no_device is shown.
                        p.dismiss();
                        Toast.makeText(DeviceActivity.this, getString(R.string.msg_no_device), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.msg_wifi_router), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.msg_wifi_router), Toast.LENGTH_SHORT).show();
        }
    }
}
