/*
 * Home screen that sets up push handling for a logged-in user, offers navigation tiles and finds
 * the user's bound device. Push notifications that arrive while the app is in front, or that are
 * tapped to launch it, go to mHandler as message 0. That handler shows a non-cancelable dialog
 * whose buttons send requests through ACMsgHelper for MainApplication.mUser. The connect button
 * runs getDeviceList, which stores the first device id in ConstantCache.deviceId for the recipe
 * page link; initView clears that id on every creation. Camera and location permissions are
 * requested one second after push setup.
 */
package com.telrivel.smart.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.activity_index)
public class IndexActivity extends TempHeaderActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = IndexActivity.class.getName();
    private static final int RC_CAMERA_AND_LOCATION = 125;


    private boolean canClick = false;

    @ViewInject(R.id.ll_tempduration)
    private LinearLayout ll_tempduration;

    private LinearLayout ll_chref;

    @ViewInject(R.id.btn_connectgoumia)
    private Button btn_connectgoumia;

    /**
     * tempval, currval and time are written only by setCookTempTime, as text built from its JSON
     * input.
     */
    private String tempval;
    private String currval;
    private String time;
    /**
     * Set only in initUmeng, so it stays null when the activity is created while
     * AC.accountMgr().isLogin() returns false.
     */
    private PushAgent mPushAgent;

    private static final String[] LOCATION_AND_CONTACTS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_back.setVisibility(View.GONE);
        init();
    }

    private void init() {
        // Push setup reads MainApplication.mUser, so it runs only behind this check; initView runs
        // either way.
        if (AC.accountMgr().isLogin()) {
            initUmeng();
        }
        initView();
        Log.d(TAG, "init handler out threadid:" + Thread.currentThread().getId());
    }

    //Umeng初始化
    private void initUmeng() {
        UTrack.ICallBack callBack = new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d("UMENG", "isSuccess:" + isSuccess + " message:" + message);

            }
        };
        mPushAgent = PushAgent.getInstance(this);

        // Registers the user id as an alias with the push service; the callback above only logs
        // whether that worked.
        mPushAgent.addAlias(String.valueOf(MainApplication.mUser.getUserId()), "ablecloud", callBack);

        // Incoming pushes: custom messages become a toast, and notifications either use the
        // default builder or, while the app is in front, also raise the in-app dialog.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts the toast through a Handler created on the calling thread, then marks the
                // message as clicked for tracking.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    }
                });
            }

            @Override
            public Notification getNotification(Context context,
                                                UMessage uMessage) {
                boolean isrunning = isRunningForeground(context);
                Log.d(TAG, "getNotification handler out threadid:" + Thread.currentThread().getId());
                // Example of the choice: builder_id 3 uses the default notification; builder_id 0
                // also uses it when isRunningForeground is false; only builder_id 0 with the app
                // in front goes on to the dialog and the custom layout.
                if (uMessage.builder_id != 0) {
                    return super.getNotification(context, uMessage);
                } else {
                    if (!isrunning) {
                        return super.getNotification(context, uMessage);
                    }
                    // Message 0 is the only code mHandler acts on; it carries the UMessage so
                    // handleMessage can read its loc-args extra and text.
                    Message message = new Message();

                    message.what = 0;
                    message.obj = uMessage;
                    mHandler.sendMessage(message);

                    // The RemoteViews take the title and the loc-key extra, while the builder also
                    // gets content title, text and ticker; setAutoCancel removes the notification
                    // when it is tapped.
                    Notification.Builder builder = new Notification.Builder(context);
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, uMessage.title);
                    myNotificationView.setTextViewText(R.id.notification_text, uMessage.extra.get("loc-key"));
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, uMessage));
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, uMessage));
                    builder.setContent(myNotificationView)
                            .setContentTitle(uMessage.title)
                            .setContentText(uMessage.text)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(uMessage.ticker)
                            .setAutoCancel(true);

                    return builder.getNotification();
                }
            }

        };
        mPushAgent.setMessageHandler(messageHandler);
        // Tap handling: custom actions show msg.custom as a toast, and launching the app also
        // sends message 0 so the dialog appears after launch; opening an activity or a URL keeps
        // the default behaviour.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                Message message = new Message();
                message.what = 0;
                message.obj = msg;
                mHandler.sendMessage(message);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // The permission request waits one second after push setup and happens only on this
        // logged-in path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                methodRequiresTwoPermission();
            }
        }, 1000);

    }

    /**
     * True when the top activity of the most recent running task belongs to this package. No
     * running task counts as not in front.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for at most one task limits the check to the most recent one; the empty test
        // guards the get(0) below.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // The empty-name test comes first, so a blank package name counts as not in front.
        if (!"".equals(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so
     * handleMessage runs on that thread's Looper; one ACMsgHelper is shared by all dialog buttons.
     */
    private Handler mHandler = new Handler() {
        ACMsgHelper msgHelper = new ACMsgHelper();

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "handleMessage handler out threadid:" + Thread.currentThread().getId());

            if (msg.what == 0) {
                UMessage uMessage = (UMessage) msg.obj;
                // "loc-args" holds a JSON array as text, for example ["1"]. A push without it
                // carries no cooking prompt, so no dialog is raised.
                final String pushFlag = uMessage.extra.get("loc-args");
                if (pushFlag == null) {
                    return;
                }
                // The dialog is built on the activity returned by MainApplication's
                // getmTopActivity rather than on this activity.
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainApplication.getInstance().getmTopActivity());
                dialog.setMessage(uMessage.text);
                dialog.setTitle(R.string.app_name);
                // Routing example: ["1"] and ["2"] get continue and stop cooking buttons that send
                // sound flags 1 and 2; any other value, such as ["3"], gets a single OK button.
                switch (pushFlag) {
                    case "[\"1\"]":
                        // Continue dismisses first and then sends flag 1 for this user; error code
                        // 3807 shows the device-offline toast, any other code a generic failure
                        // toast, and success only logs.
                        dialog.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                msgHelper.setPromptSoundFlag(MainApplication.mUser.getUserId(), 1L, new VoidCallback() {
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("set positive flag", e.getMessage());
                                        if (e.getErrorCode() == 3807) {
                                            Toast.makeText(IndexActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(IndexActivity.this, "set failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void success() {
                                        Log.i("set positive flag", "success");
                                    }
                                });
                            }
                        });
                        dialog.setNegativeButton("stop cooking", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stop cooking sends the request and dismisses at once, without
                                // waiting for the callback.
                                msgHelper.stopCooking(MainApplication.mUser.getUserId(), new VoidCallback() {
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("stop cooking", e.getMessage());
                                        if (e.getErrorCode() == 3807) {
                                            Toast.makeText(IndexActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(IndexActivity.this, "set failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void success() {
                                        Log.i("stop cooking", "success");
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        break;
                    case "[\"2\"]":
                        // Same as the ["1"] case, but sends flag 2.
                        dialog.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                msgHelper.setPromptSoundFlag(MainApplication.mUser.getUserId(), 2L, new VoidCallback() {
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("set positive flag", e.getMessage());
                                        if (e.getErrorCode() == 3807) {
                                            Toast.makeText(IndexActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(IndexActivity.this, "set failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void success() {
                                        Log.i("set positive flag", "success");
                                    }
                                });
                            }
                        });
                        dialog.setNegativeButton("stop cooking", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                msgHelper.stopCooking(MainApplication.mUser.getUserId(), new VoidCallback() {
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("stop cooking", e.getMessage());
                                        if (e.getErrorCode() == 3807) {
                                            Toast.makeText(IndexActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(IndexActivity.this, "set failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void success() {
                                        Log.i("stop cooking", "success");
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        break;
                    default:
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the single character at index 2 as the flag: for ["3"],
                                // substring(2, 3) is "3" and Long.valueOf gives 3.
                                String soundFlag = pushFlag.substring(2, 3);
                                msgHelper.setPromptSoundFlag(MainApplication.mUser.getUserId(), Long.valueOf(soundFlag), new VoidCallback() {
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("set positive flag", e.getMessage());
                                        if (e.getErrorCode() == 3807) {
                                            Toast.makeText(IndexActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(IndexActivity.this, "set failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void success() {
                                        Log.i("set positive flag", "success");
                                    }
                                });
                                // Unlike continue, OK dismisses after the request has been sent.
                                dialog.dismiss();
                            }
                        });
                        break;
                }
                // Not cancelable, so back or outside taps cannot close it; only a button does.
                dialog.setCancelable(false);
                dialog.create().show();
            }
        }
    };

    @Event(value = R.id.ll_cookguide, type = View.OnClickListener.class)
    private void onCookGuideClick(View v) {
        startActivity(new Intent(IndexActivity.this, CookingguideActivity.class));
        p.dismiss();
    }

    @Event(value = R.id.ll_chref, type = View.OnClickListener.class)
    private void onRecipesClick(View v) {
        p.setMessage("Now Paparing Service...");
        p.show();
        // The page path carries userId and the cached device id as query parameters, for example
        // userId=7 and deviceId=42.
        Intent intent = new Intent(IndexActivity.this, CategoryActivity.class);
        // deviceId is 0 until getDeviceList finds a device, because initView resets it on every
        // creation.
        intent.putExtra("page", "foodcategorylist_u.html?userId=" + userId + "&deviceId=" + ConstantCache.deviceId);
        startActivity(intent);
        p.dismiss();

    }

    @Event(value = R.id.ll_chefk, type = View.OnClickListener.class)
    private void onChefsClick(View v) {
        startActivity(new Intent(IndexActivity.this, ChefsActivity.class));
    }

    @Event(value = R.id.ll_favorites, type = View.OnClickListener.class)
    private void onFavoritesClick(View v) {
        startActivity(new Intent(IndexActivity.this, FavoriteActivity.class));
        p.dismiss();
    }

    @Event(value = R.id.ll_shop, type = View.OnClickListener.class)
    private void onShopClick(View v) {
        Intent intent = new Intent(IndexActivity.this, ShopActivity.class);
        intent.putExtra("LINK", "http://www.vendor.example/chi/estore/");
        startActivity(intent);
    }

    @Event(value = R.id.ll_settings, type = View.OnClickListener.class)
    private void onSettingsClick(View v) {
        startActivity(new Intent(IndexActivity.this, SettingsActivity.class));
    }

    @Event(value = R.id.btn_connectgoumia, type = View.OnClickListener.class)
    private void onConnectGoumiaClick(View v) {

        // The button stays disabled until getDeviceList's callback, or onResume after the user
        // returns from another screen, enables it again; the Settings and registration paths
        // depend on onResume.
        btn_connectgoumia.setClickable(false);
        if (AC.accountMgr().isLogin()) {
            // The label decides the action: while it reads connect, the device list is fetched;
            // after onConnected changes it to disconnect, taps open Settings.
            if (btn_connectgoumia.getText().equals(getResources().getString(R.string.connect))) {
                getDeviceList();
            } else {
                startActivity(new Intent(IndexActivity.this, SettingsActivity.class));
            }
        } else {
            startActivity(new Intent(IndexActivity.this, RegisterActivity.class));
        }
    }


    private void initView() {
        // Clears the shared device id on each creation. Only getDeviceList sets it again.
        ConstantCache.deviceId = 0L;
        ll_tempduration.setBackgroundColor(0xFF000000);
    }

    /**
     * {
     * "temperatureTargetHigh":0,
     * "temperatureTargetLow":0,
     * "temperatureCurrentHigh":0,
     * "temperatureCurrentLow":0,
     * "cookLeftHour":0,
     * "cookLeftMinute":0
     * }
     */
    @SuppressLint("NewApi")
    public void setCookTempTime(String info) {
        // Joins each high and low pair with a dot, so high 180 and low 5 give 180.5; org.json
        // getString also returns numeric values as text. Any parse error is swallowed, so fields
        // set before the failing key keep their new values and the rest keep their old ones.
        try {
            JSONObject result = new JSONObject(info);
            tempval = result.getString("temperatureTargetHigh") + "." + result.getString("temperatureTargetLow");
            currval = result.getString("temperatureCurrentHigh") + "." + result.getString("temperatureCurrentLow");

            // Pads one-digit minutes: hour 1 with minute 5 gives 1:05, while minute 12 gives 1:12;
            // hours are never padded.
            if (result.getString("cookLeftMinute").length() == 1) {
                time = result.getString("cookLeftHour") + ":0" + result.getString("cookLeftMinute");
            } else {
                time = result.getString("cookLeftHour") + ":" + result.getString("cookLeftMinute");
            }
        } catch (Exception e) {

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the connect button that onConnectGoumiaClick disabled, once the user comes
        // back to this screen.
        btn_connectgoumia.setClickable(true);
    }

    public void getDeviceList() {
        try {
            // Both callbacks re-enable the connect button; an exception thrown by the call itself
            // is swallowed, and the button then stays disabled until onResume.
            AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
                @SuppressLint("JavascriptInterface")
                @Override
                public void success(List<ACUserDevice> payload) {
                    // With several devices, only the first is used. An empty list sends a
                    // logged-in user to DeviceActivity and anyone else to registration.
                    if (payload.size() > 0) {
                        // This id is what onRecipesClick puts into the recipe page link.
                        ConstantCache.deviceId = payload.get(0).getDeviceId();
                        Toast.makeText(IndexActivity.this, "Existing devcie", Toast.LENGTH_SHORT).show();
                    } else {
                        if (AC.accountMgr().isLogin()) {
                            Intent intent = new Intent(IndexActivity.this, DeviceActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(IndexActivity.this, RegisterActivity.class);
                            startActivity(intent);
                        }
                    }
                    btn_connectgoumia.setClickable(true);
                }

                @Override
                public void error(ACException e) {
                    btn_connectgoumia.setClickable(true);
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Changes the label, so onConnectGoumiaClick's text check now sends taps to Settings.
        btn_connectgoumia.setText(R.string.disconnect);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the results so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied and, once all are granted, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_CAMERA_AND_LOCATION)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // Requests only when a permission is missing; when EasyPermissions calls back here after
        // the grant, the check passes and nothing is asked again.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_location_rationale),
                    RC_CAMERA_AND_LOCATION, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs; the work that follows a full grant runs through methodRequiresTwoPermission.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

    }
}
