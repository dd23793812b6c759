/*
 * Lets the user view, set, start and stop a cooking run (target temperature and duration) on the
 * user's device, working as a status screen or as a wheel picker depending on the mode held in
 * page. The starting mode and any preset temperature and duration come from the launching intent.
 * While in status mode (page 1 or 2) a Timer polls the cloud through queryTempData every five
 * seconds and switches between start and stop modes as the reported workState changes. The picker
 * modes write their choice into temperature or cookDuration and the status text, then return to
 * page 1. The send button then parses that text to start cooking.
 */
package com.telrivel.smart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.aigestudio.wheelpicker.WheelPicker;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.utils.ACMsgHelper;
import com.telrivel.smart.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_temconfig)
public class TemconfigActivity extends XBaseActivity implements WheelPicker.OnItemSelectedListener{

    /**
     * Remote state cached by queryTempData; tempType 0 means Celsius and any other value
     * Fahrenheit, and workState decides the mode and whether the send button stops or starts.
     */
    private static String TAG = "TemconfigActivity";
    private ACObject dataObject;
    private long workState;
    private long tempType;
    private long userId;
    @ViewInject(R.id.tv_theme1)
    private TextView tv_theme1;
    @ViewInject(R.id.tv_theme)
    private TextView tv_theme;

    @ViewInject(R.id.ll_one)
    LinearLayout ll_one;

    @ViewInject(R.id.ll_two)
    LinearLayout ll_two;

    @ViewInject(R.id.main_wheel_left)
    WheelPicker main_wheel_left;

    @ViewInject(R.id.main_wheel_right)
    WheelPicker main_wheel_right;

    @ViewInject(R.id.tv_temp)
    TextView tv_temp;

    @ViewInject(R.id.tv_dur)
    TextView tv_dur;

    /**
     * Screen mode: 1 status with Start, 2 status with Stop, 5 Celsius picker, 6 Fahrenheit picker,
     * 7 duration picker.
     */
    private int page = 1;

    @ViewInject(R.id.btn_send)
    Button btn_send;

    private enum handler_key {
        GETTEMP_SUCCESS,
        CHANGE_TEMP,
        CHANGE_TIME,
        SET_TEMP,
        SET_TIME,
        PROGRESS_START_SHOW,
        PROGRESS_STOP_SHOW,
        PROGRESS_DISMISS,
    }
    private static final int REQUEST_CHANGE_TEMP = 1234;
    private static final int REQUEST_CHANGE_TIME = 1235;
    private ACMsgHelper msgHelper = new ACMsgHelper();
    /**
     * Target temperature in the device's unit, with one decimal place in Celsius; -1 means no
     * target yet, so the value reported by the device is used instead.
     */
    private double temperature = -1;//默认值-1
    /**
     * Total duration as hours*60 + minutes, so 90 is shown as 01:30; -1 means unset, so the
     * device's cookStr is used instead.
     */
    private int cookDuration = -1;//默认值-1
    private String recipeNo;
    private String url;
    private String prepage;
    private CustomProgressDialog progressDialog = null;
    private int count;
    private Timer mTimer;
    private TimerTask mTimerTask = null;
    /**
     * True only when neither the timer nor its task existed at entry to startTimer, so the task is
     * scheduled just once.
     */
    private boolean isTimerNull;
    private boolean isPause = false;
    /**
     * Cleared by stopTimer so that query results arriving after the activity pauses are dropped
     * and do not change the views.
     */
    private boolean queryFlg = true;
    private boolean firstFlg = true;

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        String str = "";
        switch (picker.getId()) {

        case R.id.main_wheel_left:
            str = "Left:";
            break;
        case R.id.main_wheel_right:
            str = "Right:";
            break;
        default:
            break;
        }
        Toast.makeText(this, str + data, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = CustomProgressDialog.createDialog(TemconfigActivity.this);
        progressDialog.setCancelable(false);

        userId = MainApplication.mUser.getUserId();
        // Each extra defaults to the matching field's own default, so a missing page gives Start
        // mode and missing temp or time leave the values unset.
        page = getIntent().getIntExtra("page", 1);
        temperature = getIntent().getDoubleExtra("temp",-1);
        cookDuration = getIntent().getIntExtra("time",-1);
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so polling restarts after onPause has stopped it.
        getValue();
    }

    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }
    /**
     * Swaps which of the two layouts is visible and relabels the title and the send button; any
     * other page value leaves the views unchanged.
     */
    private void initView(){
        switch (page){
        case 1:
            tv_theme1.setText(R.string.title_cooking_setting);
            ll_one.setVisibility(View.GONE);
            ll_two.setVisibility(View.VISIBLE);
            btn_send.setText(R.string.btnStart);
            break;
        case 2:
            tv_theme1.setText(R.string.title_cooking_setting);
            ll_one.setVisibility(View.GONE);
            ll_two.setVisibility(View.VISIBLE);
            btn_send.setText(R.string.btnStop);
            break;
        case 5:
            tv_theme.setText(R.string.title_choose_temperature);
            ll_one.setVisibility(View.VISIBLE);
            ll_two.setVisibility(View.GONE);
            btn_send.setText(R.string.btnSet);
            break;
        case 6:
            tv_theme.setText(R.string.title_choose_temperature);
            ll_one.setVisibility(View.VISIBLE);
            ll_two.setVisibility(View.GONE);
            btn_send.setText(R.string.btnSet);
            break;
        case 7:
            tv_theme.setText(R.string.title_choose_time);
            ll_one.setVisibility(View.VISIBLE);
            ll_two.setVisibility(View.GONE);
            btn_send.setText(R.string.btnSet);
            break;
        default:
            break;
        }
    }
    /**
     * 到数据库中 读取当前状态
     */
    private void getValue() {
            // Only status pages ask the device for state; the picker pages 5 to 7 skip the query.
            if(page<4){
                queryTempData();
            }

            if(page==2||page==1){
                startTimer();
            }
    }

    /**
     * Fetches the device record and refreshes mode, cached state and both status texts; an error
     * is ignored, so the views keep their last text.
     */
    private void queryTempData(){
        msgHelper.queryTempData(userId, new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject dataResult) {
                if(!queryFlg){
                    return;
                }
                dataObject = dataResult;
                tempType = dataResult.getLong("tempType");// 0：℃  1：℉
                workState = dataResult.getLong("workState");
                // Moves between Start and Stop mode so the button matches the device: a workState
                // below 3 gives page 1 and any other gives page 2.
                if(workState<3){
                    if(page==2){
                        page=1;
                        initView();
                    }
                }else{
                    if(page==1){
                        page=2;
                        initView();
                    }
                }
                // With workState above 1 the device's own target fills an unset temperature;
                // otherwise only a user-chosen temperature is shown, or "--".
                if(workState>1){
                    if (tempType == 0) {
                        // The target is built as whole part plus tenths, e.g. 60 and 5 give 60.5,
                        // and the text reads current/target, e.g. "25.3°C/60.5°C".
                        if (temperature < 0)
                            temperature = dataResult.getLong("tmpTargetHigh") + dataResult.getLong("temperatureTargetLow") / 10.0;
                        //ℂ
                        tv_temp.setText(String.format("%d.%d°C/%s°C", dataResult.getLong("tmpCurrentHigh"), dataResult.getLong("tmpCurrentLow"), "" + temperature));
                    } else {
                        if (temperature < 0)
                            temperature = dataResult.getLong("tmpTargetHigh");
                        //℉
                        tv_temp.setText(String.format("%d°F/%d°F", dataResult.getLong("tmpCurrentHigh"), (int)temperature));
                    }
                    // cookStr is expected as "HH:mm", e.g. "01:30" gives 90; it is parsed only
                    // while no duration was set, so a user choice is kept.
                    if (dataResult.getString("cookStr").length() > 0 && cookDuration == -1) {
                        String[] timeArr = dataResult.getString("cookStr").split(":");
                        cookDuration = Integer.parseInt(timeArr[0])*60 + Integer.parseInt(timeArr[1]);
                    }
                    // Shows chosen/remaining, where the chosen part is rebuilt from cookDuration
                    // and the remaining part is the device's cookTime string.
                    if (cookDuration > 0) {
                        tv_dur.setText(String.format("%02d:%02d/%s", cookDuration / 60, cookDuration % 60, dataResult.getString("cookTime")));
                    } else {
                        tv_dur.setText("00:00/00:00");
                    }
                }else{

                    // Before a run starts, the current temperature is shown only next to a chosen
                    // target; a temperature of 0 also counts as unset here.
                    if (tempType == 0) {
                        if (temperature > 0)
                            //ℂ
                            tv_temp.setText(String.format("%d.%d°C/%s°C", dataResult.getLong("tmpCurrentHigh"), dataResult.getLong("tmpCurrentLow"), "" + temperature));
                        else
                            tv_temp.setText("--°C");
                    } else {
                        if (temperature > 0)
                            //℉
                            tv_temp.setText(String.format("%d°F/%d°F", dataResult.getLong("tmpCurrentHigh"), (int)temperature));
                        else
                            tv_temp.setText("--°F");
                    }
                    if (cookDuration > 0) {
                        tv_dur.setText(String.format("%02d:%02d/%s", cookDuration / 60, cookDuration % 60, dataResult.getString("cookTime")));
                    } else {
                        tv_dur.setText("00:00/00:00");
                    }
                }
            }

            @Override
            public void error(ACException e) {
            }
        });

    }

    private void startTimer() {
        queryFlg=true;
        try {

            // Both must be null for a fresh schedule; if either still exists the task is not
            // scheduled again.
            if (mTimer == null && mTimerTask == null) {
                isTimerNull = true;
            } else {
                isTimerNull = false;
            }
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                // Each run fires one query, then sleeps one second and keeps sleeping while
                // isPause is set, and counts the runs for the log.
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("startTimer", "count: " + count);
                        queryTempData();
                        do {
                            try {
                                Log.i("startTimer", "sleep(1000)...");
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        } while (isPause);
                        count = count + 1;
                    }
                };
            }
            // First query three seconds after start, then one every five seconds until stopTimer
            // cancels it.
            if (isTimerNull && mTimer != null && mTimerTask != null)
                mTimer.schedule(mTimerTask, 3000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        // Clears both references so the next startTimer builds and schedules a new Timer and task.
        queryFlg=false;
        try {
            if (mTimer != null) {
                mTimer.purge();//从定时中删除所有已取消的任务。
                mTimer.cancel();//停止任务，任务被取消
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

    /**
     * Created on the main thread, so progress dialog show and dismiss requests sent from the cloud
     * callbacks are handled there; msg.what must be a handler_key ordinal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (handler_key.values()[msg.what]) {
            case PROGRESS_START_SHOW:
                progressDialog.setMessage(R.string.dlg_start_cooking);
                progressDialog.show();
                break;
            case PROGRESS_STOP_SHOW:
                progressDialog.setMessage(R.string.dlg_stop_cooking);
                progressDialog.show();
                break;
            case PROGRESS_DISMISS:
                progressDialog.dismiss();
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the start dialog, converts the four strings to integers and sends them with the
     * current unit; the dialog is dismissed on both success and error.
     */
    public void startCooking(String tmpStrHigh, String tmpStrLow, String cookStrHH, String cookStrmm) {
        handler.sendEmptyMessage(handler_key.PROGRESS_START_SHOW.ordinal());
        msgHelper.startCooking(userId, Integer.valueOf(tmpStrHigh), Integer.valueOf(tmpStrLow), Integer.valueOf(cookStrHH), Integer.valueOf(cookStrmm), tempType, new VoidCallback() {
            @Override
            public void success() {
                handler.sendEmptyMessage(handler_key.PROGRESS_DISMISS.ordinal());
            }

            @Override
            public void error(ACException e) {
                // Error code 3807 gets the "device offline" toast; every other error gets a
                // generic retry message.
                if (e.getErrorCode() == 3807) {
                    Toast.makeText(TemconfigActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TemconfigActivity.this, "start cooking failed, please try again", Toast.LENGTH_SHORT).show();
                }
                handler.sendEmptyMessage(handler_key.PROGRESS_DISMISS.ordinal());
            }
        });
    }

    /**
     * Shows the stop dialog and sends the stop command; the dialog is dismissed whether the
     * command succeeds or fails.
     */
    public void stopCooking() {
        handler.sendEmptyMessage(handler_key.PROGRESS_STOP_SHOW.ordinal());
        msgHelper.stopCooking(userId, new VoidCallback() {
            @Override
            public void success() {
                handler.sendEmptyMessage(handler_key.PROGRESS_DISMISS.ordinal());
            }

            @Override
            public void error(ACException e) {
                if (e.getErrorCode() == 3807) {
                    Toast.makeText(TemconfigActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TemconfigActivity.this, "stop cooking failed, please try again", Toast.LENGTH_SHORT).show();
                }
                handler.sendEmptyMessage(handler_key.PROGRESS_DISMISS.ordinal());
            }
        });
    }

    @Event(value = R.id.btn_set,type=View.OnClickListener.class)
    private void onWheelSetClick(View view){
        // Turns wheel positions into values, because item i on each wheel stands for the number i.
        switch (page){
            // Left is whole degrees and right is tenths, e.g. positions 60 and 5 give 60.5; the
            // current reading before "/" is kept.
            case 5:
                //ℂ
                temperature = main_wheel_left.getCurrentItemPosition()+main_wheel_right.getCurrentItemPosition()*0.1;
                tv_temp.setText(String.format("%s/%s°C",tv_temp.getText().toString().split("/")[0],""+temperature));
                break;
            // Fahrenheit uses whole degrees only, so the right wheel is not read.
            case 6:
                //℉
                temperature = main_wheel_left.getCurrentItemPosition();
                tv_temp.setText(String.format("%s/%d°F",tv_temp.getText().toString().split("/")[0], (int)temperature));
                break;
            case 7:
                // Left wheel is hours and right is minutes, e.g. 1 and 30 give 90; the remaining
                // part is reset to 00:00.
                cookDuration = main_wheel_left.getCurrentItemPosition()*60+main_wheel_right.getCurrentItemPosition();
                tv_dur.setText(String.format("%02d:%02d/00:00",cookDuration/60,cookDuration%60));
                break;
        }
        // Every picker returns to Start mode after a value is set.
        page = 1;
        initView();
    }
    @Event(value = R.id.btn_send,type=View.OnClickListener.class)
    private void onSetClick(View view){
        // These work states make the button stop the run; any other state starts a run from the
        // values shown on screen.
        if (workState == 3 || workState == 5 || workState == 6) {
            stopCooking();
        } else {
            try {
                if (tv_temp.getText().length() <= 0) {
                    return;
                }
                // Takes the target after "/", e.g. "25.3°C/60.5°C" gives "60.5"; text without "/"
                // such as "--°C" fails to parse and ends in the catch toast.
                String temp = tv_temp.getText().toString().contains("/") ? tv_temp.getText().toString().split("/")[1] : tv_temp.getText().toString();
                temp = temp.replace("°C", "").replace("°F", "");

                // Splits the target into whole and tenths parts, e.g. 60.5 gives "60" and "5";
                // Fahrenheit always sends 0 tenths.
                String tmpStrHigh = "" + (int) Double.parseDouble(temp);
                String tmpStrLow = "" + (int) (tempType == 0 ? (Double.parseDouble(temp) * 10) % 10 : 0);

                if (tv_dur.getText().length() <= 0) {
                    return;
                }
                // Takes the chosen duration before "/", e.g. "01:30/00:45" gives hours "01" and
                // minutes "30".
                String timeStr = tv_dur.getText().toString().contains("/") ? tv_dur.getText().toString().split("/")[0] : tv_dur.getText().toString();
                String cookStrHH = timeStr.split(":")[0];
                String cookStrmm = timeStr.split(":")[1];

                startCooking(tmpStrHigh, tmpStrLow, cookStrHH, cookStrmm);
            } catch (Exception e) {
                // Any parse or index failure above ends here and shows the same failure toast as a
                // failed start.
                e.printStackTrace();
                Toast.makeText(TemconfigActivity.this, "start cooking failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Event(value = R.id.ll_temp,type=View.OnClickListener.class)
    private void onSettempClick(View view){
        // Pickers open only in work states 1 and 2.
        if (workState == 1 || workState == 2) {
            main_wheel_left.setVisibility(View.VISIBLE);
            main_wheel_right.setVisibility(View.VISIBLE);
            if (tempType == 0) {
                page = 5;
                List<String> data = new ArrayList<>();
                // Celsius wheels offer 0 to 95 whole degrees and tenths .0 to .9, so positions
                // match the values read in onWheelSetClick.
                for (int i = 0; i < 96; i++) {
                    data.add(""+i);
                }
                main_wheel_left.setData(data);
                List<String> datad = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    datad.add("."+i+getResources().getString(R.string.oc));
                }
                main_wheel_right.setData(datad);

            } else {
                page = 6;
                main_wheel_right.setVisibility(View.GONE);
                List<String> data = new ArrayList<>();
                // Fahrenheit offers 0 to 203 degrees on the left wheel alone.
                for (int i = 0; i < 204; i++) {
                    data.add(i+getResources().getString(R.string.of));
                }
                main_wheel_left.setData(data);
            }
            // Preselects the current target, e.g. 60.5 gives positions 60 and 5.
            if (temperature >= 0) {
                if (tempType == 0) {
                    main_wheel_left.setSelectedItemPosition((int) temperature);
                    main_wheel_right.setSelectedItemPosition((int) ((temperature*10)%10));
                } else {
                    main_wheel_left.setSelectedItemPosition((int) temperature);
                }
            }
            initView();
        }
    }
    @Event(value = R.id.ll_time,type=View.OnClickListener.class)
    private void onSetDurClick(View view){
        // Same work-state rule as the temperature picker; both wheels run from 0 to 59, hours on
        // the left and minutes on the right.
        if (workState == 1 || workState == 2) {
            main_wheel_left.setVisibility(View.VISIBLE);
            main_wheel_right.setVisibility(View.VISIBLE);
            List<String> data = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                data.add(String.format("%02d"+getResources().getString(R.string.hours),i));
            }
            main_wheel_left.setData(data);
            List<String> datad = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                datad.add(String.format("%02d"+getResources().getString(R.string.min),i));
            }
            main_wheel_right.setData(datad);
            // Preselects the current duration, e.g. 90 gives 1 hour and 30 minutes.
            if (cookDuration > 0) {
                main_wheel_left.setSelectedItemPosition(cookDuration/60);
                main_wheel_right.setSelectedItemPosition(cookDuration%60);
            }
            page = 7;
            initView();
        }
    }
}
