/*
 * Shows a device's target and current temperature and a cook-time text, and keeps them fresh while
 * the screen is in front. On resume, for a signed-in user, getTmpData lists the user's devices,
 * stores the first device id in ConstantCache, queries once and starts a Timer that repeats the
 * query. onPause stops the Timer. Each successful query caches the ACObject in
 * ConstantCache.acObject, redraws through initView and then calls the queryTempDataCallBack hook.
 * onStart redraws from that cache, so the last values appear before the network replies;
 * subclasses react through queryTempDataCallBack and onConnected.
 */
package com.telrivel.smart.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;
import com.telrivel.smart.view.CustomProgressDialog;
import com.telrivel.smart.view.ImageTextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class TempHeaderActivity extends XBaseActivity {

    @ViewInject(R.id.tv_temval1)
    protected TextView tv_temval1;
    @ViewInject(R.id.tv_temval2)
    protected TextView tv_temval2;
    @ViewInject(R.id.tv_temunit1)
    protected TextView tv_temunit1;
    @ViewInject(R.id.tv_temunit2)
    protected TextView tv_temunit2;
    @ViewInject(R.id.tv_temval3)
    protected TextView tv_temval3;
    @ViewInject(R.id.tv_back)
    ImageTextView tv_back;

    private TimerTask mTimerTask = null;
    private Timer mTimer;
    private boolean isTimerNull;
    private boolean isPause = false;//暂停标志
    /**
     * Counts timer runs; it is reset in stopTimer and only read by the log line.
     */
    private int count;

    protected CustomProgressDialog p = null;

    /**
     * Stays 0 when no user is signed in; queries are only started for a signed-in user.
     */
    protected long userId = 0;
    protected long tempType;//摄氏度 或 华氏度 0: 摄氏度 1: 华氏度
    protected ACMsgHelper msgHelper = new ACMsgHelper();
    /**
     * Kept from the last reply so the duration click can pass it on to TemconfigActivity.
     */
    protected long workState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AC.accountMgr().isLogin()) {
            userId = MainApplication.mUser.getUserId();
        } else {
            // Clearing the cache stops onStart from drawing another account's last reading.
            ConstantCache.acObject = null;
        }

        p = CustomProgressDialog.createDialog(this);
        p.setCancelable(false);

    }

    /**
     * onPause 时关闭定时器
     */
    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ConstantCache.acObject != null){
            // onStart runs before onResume, so cached values show while the fresh query is still
            // pending.
            initView(ConstantCache.acObject);
        }
    }

    /**
     * onResume 时打开定时器
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AC.accountMgr().isLogin()) {
            // Starts the device lookup, which in turn starts polling; nothing polls for a
            // signed-out user.
            getTmpData();
        }
    }

    private void stopTimer() {
        try {
            // A cancelled Timer cannot be scheduled again, so both objects are nulled and
            // startTimer builds new ones.
            if (mTimer != null) {
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            count = 0;
        } catch (Exception e) {
        }

    }

    private void startTimer() {
        try {

            // Scheduling happens only when both objects were freshly made, so a second call while
            // running does not schedule the same TimerTask twice, which Timer rejects with an
            // exception.
            if (mTimer == null && mTimerTask == null) {
                isTimerNull = true;
            } else {
                isTimerNull = false;
            }
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("startTimer", "count: " + count);

                        // Runs on the Timer's background thread, not the UI thread.
                        queryTempData();
                        // Sleeps at least one second after each query and keeps sleeping while
                        // isPause is true.
                        do {
                            try {
                                Log.i("startTimer", "sleep(1000)...");
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        } while (isPause);
                        count++;
                    }
                };
            }

            if (isTimerNull && mTimer != null && mTimerTask != null) {
                // The first timed query comes 3 seconds after start, then every 5 seconds; runs
                // never overlap because one Timer thread runs them in turn.
                mTimer.schedule(mTimerTask, 3000, 5000);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 查询固件中当前数据
     */
    private void queryTempData() {

        msgHelper.queryTempData(userId, new PayloadCallback<ACObject>() {
            @Override
            public void error(ACException error) {
                // On failure the fields show placeholders and the cache is cleared, so onStart
                // will not redraw stale values.
                tv_temval1.setText(R.string.temp_emptity);
                tv_temval2.setText(R.string.temp_emptity);
                tv_temval3.setText(R.string.time_emptity);

                ConstantCache.acObject = null;
                p.dismiss();
            }

            @Override
            public void success(ACObject output) {
                ConstantCache.acObject = output;

                initView(output);

                // Called after the views are updated, so an override sees the screen already
                // drawn.
                queryTempDataCallBack(output);

                p.dismiss();
            }
        });

    }

    private void initView(ACObject output) {

        tempType = output.getLong("tempType");
        workState = output.getLong("workState");


        // A workState of 1 shows placeholders instead of readings.
        if (output.getLong("workState") == 1) {
            tv_temval1.setText(R.string.temp_emptity);
            tv_temval2.setText(R.string.temp_emptity);
            tv_temval3.setText(R.string.time_emptity);
        } else {
            if (tempType == 0) {
                // Celsius joins whole and fractional parts, e.g. tmpTargetHigh 37 and
                // temperatureTargetLow 5 give "37.5".
                tv_temval1.setText(output.getLong("tmpTargetHigh") + "." + output.getLong("temperatureTargetLow"));
                tv_temval2.setText(output.getLong("tmpCurrentHigh") + "." + output.getLong("tmpCurrentLow"));

                tv_temunit1.setText(R.string.oc);
                tv_temunit2.setText(R.string.oc);
            } else {
                // Fahrenheit shows only the whole part, e.g. 99 for the target.
                tv_temval1.setText(String.valueOf(output.getLong("tmpTargetHigh")));
                tv_temval2.setText(String.valueOf(output.getLong("tmpCurrentHigh")));
                tv_temunit1.setText(R.string.of);
                tv_temunit2.setText(R.string.of);
            }

            if (output.getString("cookStr").equals("")) {
                // An empty cookStr is shown as "00:00" rather than a blank field.
                tv_temval3.setText("00:00");
            } else {
                tv_temval3.setText(output.getString("cookStr"));
            }
        }
    }

    /**
     * 获取设备数据流程
     */
    private void getTmpData() {
        try {
            AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
                @Override
                public void success(final List<ACUserDevice> devices) {
                    // Only the first device is used; an empty list starts no query, no timer and
                    // no onConnected call.
                    if (devices.size() > 0) {
                        ConstantCache.deviceId = devices.get(0).getDeviceId();
                        queryTempData();
                        // A reply that comes after the screen paused starts no timer; onResume
                        // asks again.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            startTimer();
                        }

                        // Runs right after the query is sent, not after its reply arrives.
                        onConnected();
                    }
                }

                @Override
                public void error(ACException e) {
                    Toast.makeText(getApplication(), "query device info failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

    @Event(value = R.id.tv_temduration, type = View.OnClickListener.class)
    private void onTempdurationClick(View view) {
        if (AC.accountMgr().isLogin()) {
            // A deviceId of 0 means no device has been found yet by getTmpData.
            if (ConstantCache.deviceId != 0) {
                if (AC.accountMgr().isLogin()) {
                    Intent intent = new Intent(TempHeaderActivity.this, TemconfigActivity.class);

                    intent.putExtra("workState", workState);
                    // Opens the config screen in its "set" mode with the last known workState.
                    intent.putExtra("page", "set");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TempHeaderActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(TempHeaderActivity.this, "please bind device", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(TempHeaderActivity.this, "please sign in", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Empty hook for subclasses, called with each successful reply.
     */
    public void queryTempDataCallBack(ACObject output) {
    }

    /**
     * Empty hook for subclasses, called once a device id has been stored.
     */
    public void onConnected() {
    }

}
