/*
 * Binds a device found by a pairing screen to the user's cloud account. initView reads the device
 * id from the intent and the subdomain from preferences, and builds the progress dialog. The pair
 * button takes the typed name and calls getDeviceList. That call lists the account's devices and
 * calls bindDevice only when none are bound. A successful bind closes the activities held by
 * ConstantCache.appManager and then this one. Pressing Enter in the name field opens a bundled web
 * page instead.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.bradalin.utils.PreferencesUtils;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.view.CustomProgressDialog;

import java.util.List;

import org.eclipse.jetty.util.log.Log;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Device2Activity class
 *
 * device bind handle.
 *
 */
@ContentView(R.layout.activity_device2)
public class Device2Activity extends XBaseActivity {
    /**
     * Both "1" defaults stay only if initView throws before it assigns these fields. They are what
     * bindDevice would then receive.
     */
    private String subDomain = "1";
    private String physicalDeviceId = "1";
    private String deviceName;
    private long subDomainId;
    /**
     * Created in initView and shown only just before bindDevice. It is dismissed by the bind
     * callbacks or by the catch in the list callback.
     */
    private CustomProgressDialog p = null;
    @ViewInject(R.id.btnPair)
    Button btnPair;
    @ViewInject(R.id.edit_devicename)
    private EditText et_devicename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once at creation, so the extras, the preference and the dialog are ready before any
        // click reaches onPairClick.
        initView();
    }

    /**
     * click pair button
     */
    @Event(value = R.id.btnPair, type = View.OnClickListener.class)
    private void onPairClick(View v){
        // Pairing first lists the devices already bound to the account and binds only if that list
        // is empty. The name is the one in the field when pair is tapped.
        deviceName = et_devicename.getText().toString();
        // The name is captured first because the bind call inside the list callback reads the
        // deviceName field.
        getDeviceList();
    }

    /**
     * click end of device name edittext
     */
    @Event(value = R.id.edit_devicename,type = View.OnKeyListener.class)
    private boolean onDevicenameClick(View v,int keyCode,KeyEvent event){
        // Only the Enter key code is consumed, by returning true. Every other key returns false,
        // so the EditText still gets normal typing.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            deviceName = et_devicename.getText().toString();

            // Opens the web screen on the "changeDeviceNameForShow" page. The deviceName just read
            // is not put into this intent.
            Intent intent = new Intent(this, DeviceInterfaceActivity.class);
            intent.putExtra("page", "changeDeviceNameForShow");
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * initialize the view.
     */
    private void initView(){
        try {
            // If any lookup throws, the remaining fields keep their earlier values. A missing
            // subDomainId gives 0, and a missing "subDomain" preference gives "telrivel".
            subDomainId = getIntent().getLongExtra("subDomainId", 0);
            physicalDeviceId = getIntent().getStringExtra("physicalDeviceId");
            subDomain = PreferencesUtils.getString(MainApplication.getInstance(), "subDomain", "telrivel");
        }catch (Exception e){}

        p = CustomProgressDialog.createDialog(this);
        p.setCancelable(false);
        p.setMessage(getString(R.string.msg_binding_device));
        // Gives deviceName a starting value from the field's initial text. onPairClick overwrites
        // it before any bind.
        deviceName = et_devicename.getText().toString();
    }

    /**
     * Runs two cloud calls in a chain. The bind starts only from inside the list callback, so it
     * always sees the list's result first.
     */
    public void getDeviceList(){
        try{
            AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
                @Override
                public void success(List<ACUserDevice> devices) {
                    try{
                        // A null list does nothing at all: no toast, no bind and no dialog.
                        if(devices!=null){
                            // size() < 1 means the account has no devices, which is the only case
                            // that binds. One or more devices gives the "Existing devcie" toast
                            // instead.
                            if(devices.size() < 1){
                                    p.show();
                                    AC.bindMgr().bindDevice(subDomain, physicalDeviceId, deviceName, new PayloadCallback<ACUserDevice>() {
                                        @Override
                                        public void success(ACUserDevice acUserDevice) {
                                            // Waits 10 seconds (10000 ms), without holding the main
                                            // thread, before closing the dialog and the screens.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    p.dismiss();
                                                    Toast.makeText(Device2Activity.this, "bind device success", Toast.LENGTH_SHORT).show();
                                                    // This acts on the same ConstantCache.appManager
                                                    // that DeviceActivity adds itself to before it
                                                    // starts this screen. finish() then closes this
                                                    // screen too.
                                                    ConstantCache.appManager.finishAllActivity();
                                                    finish();
                                                }
                                            }, 10000);
                                        }
                                        @Override
                                        public void error(ACException e) {
                                            p.dismiss();
                                            // Error code 3811 gets its own message. Every other
                                            // code gets the generic bind error text.
                                            if(e.getErrorCode()==3811){
                                                Toast.makeText(Device2Activity.this, "device already bound", Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(Device2Activity.this, "bind device error", Toast.LENGTH_SHORT).show();
                                            }
                                            Log.info("device bind error:" + e.getMessage());
                                        }
                                    });
                            }else{
                                Toast.makeText(Device2Activity.this, "Existing devcie", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }catch (Exception e){
                        // Reached if anything in the success branch throws, including a
                        // synchronous throw from bindDevice. Dismissing covers the case where
                        // p.show() already ran.
                        p.dismiss();
                    }
                }
                @Override
                public void error(ACException e) {
                    // The listing failed, so the dialog was never shown and there is nothing to
                    // dismiss. The text is the same one a failed bind shows.
                    Toast.makeText(Device2Activity.this, "bind device error", Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception e){}
    }

}
