/*
 * Starts the device link as soon as it is created, using the SSID and password passed in as
 * extras. It has no input of its own. Each device found is forwarded to Device2Activity with its
 * ids, and the screen then finishes. A failed link finishes it too. Tapping the header also closes
 * it.
 */
package com.telrivel.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.telrivel.smart.R;

import java.util.List;

/**
 * DeviceloadingActivity class
 *
 * configuration.
 *
 */
public class DeviceloadingActivity extends Activity  {


    private TextView tv_theme;
    private LinearLayout ll_header;
    private TextView tv_loadingmsg;
    private ImageView iv_loadingImage;
    private ACDeviceActivator deviceActivator;
    private String ssid;
    private String password;
    private String physicalDeviceId;
    private long subDomainId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceloading);
        // The activator is set up before initView because initView starts the link right away.
        deviceActivator = AC.deviceActivator(1);
        initView();
    }

    private  void initView(){
        // A missing extra leaves ssid or password null, and that null is passed straight to
        // startAbleLink.
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        tv_theme = findViewById(R.id.tv_theme);
        ll_header = findViewById(R.id.ll_header);
        tv_loadingmsg = findViewById(R.id.id_tv_loadingmsg);
        iv_loadingImage = findViewById(R.id.loadingImageView);
        // Tapping the header finishes the screen whether or not the link is still running.
        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //开始链接路由器
        deviceActivator.startAbleLink(ssid, password, AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceBind>>() {
            @Override
            public void success(List<ACDeviceBind> deviceBinds) {
                // Each bind starts its own Device2Activity. An empty list starts none, and the
                // screen just closes.
                for (ACDeviceBind bind : deviceBinds) {
                    physicalDeviceId = bind.getPhysicalDeviceId();
                    subDomainId = bind.getSubDomainId();
                    Intent intent = new Intent(DeviceloadingActivity.this, Device2Activity.class);
                    intent.putExtra("physicalDeviceId", physicalDeviceId);
                    intent.putExtra("subDomainId", subDomainId);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void error(ACException e) {
                // A failure or timeout closes the screen with no message shown.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
