/*
 * Sets up libraries when the process starts, restores the signed-in user from preferences, and
 * turns push messages into notifications and blocking prompts. attachBaseContext applies the saved
 * language first. onCreate then starts the SDKs, stores the singleton and, when the cloud account
 * is logged in, rebuilds the user and installs the push handlers. A push carrying a "loc-args"
 * flag opens a dialog on the activity stored through setmTopActivity, and its buttons send
 * sound-flag or stop-cooking requests for mUser's id. The static fields mInstance and mUser are
 * shared state that those callbacks read, so both stay null until onCreate, UserLogin or
 * initUserInfo assigns them.
 */
package com.telrivel.smart.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.PreferencesUtils;
import com.facebook.AppEventsLogger;
import com.telrivel.smart.R;
import com.telrivel.smart.model.UserInfo;
import com.telrivel.smart.utils.ACMsgHelper;
import com.telrivel.smart.utils.AppLanguageUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MainApplication extends Application {
    private static final String TAG="com.telrivel.smart.application.MainApplication";
    /**
     * Assigned in onCreate and returned by getInstance; it stays null while attachBaseContext
     * runs, because that runs before onCreate.
     */
    private static MainApplication mInstance;
    /**
     * Current user, set by UserLogin or rebuilt by initUserInfo from preferences. Every dialog
     * button calls getUserId() on it, so it must be set before any push prompt can be answered.
     */
    public static UserInfo mUser;
    public static Map<String, Long> map;
    private PushAgent mPushAgent;
    /**
     * Window owner passed straight to every AlertDialog.Builder for push prompts, so callers must
     * keep it pointing at a live activity through setmTopActivity.
     */
    private Activity mTopActivity;


    public void setmTopActivity(Activity mTopActivity){
        this.mTopActivity=mTopActivity;
    }

    public Activity getmTopActivity(){
        return mTopActivity;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        //initialize the xUtils
        x.Ext.init(this);
        //initialize the ACPlus Cloud
        AC.init(this,"YOUR_MAJOR_DOMAIN",0L);
        AC.setRegional(3);
        //initialize the Facebook Event
        AppEventsLogger.activateApp(this);


        //initialize the customActivityOnCrache
        CustomActivityOnCrash.install(this);

        // The singleton must be stored before initUserInfo runs, because initUserInfo and
        // UserLogin pass getInstance() as the preferences context, and moving this assignment
        // later would pass null.
        mInstance=this;
        //初始化用户信息
        initUserInfo();
        // Registers the device with the push service whether or not a user is logged in; initUmeng
        // registers again after it installs its handlers.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("UMENG", "device token: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i("UMENG", "register failed: " + s + " " + s1);
            }

        });


    }

    /**
     * Binds the push alias to the current user and installs the message and click handlers. It is
     * called from initUserInfo only after mUser has been built, because addAlias reads mUser
     * straight away.
     */
    private void initUmeng(){
        mPushAgent = PushAgent.getInstance(this);
        //获取消息推送代理示例
        UMConfigure.setLogEnabled(false);
        // The alias is the user id in decimal, so id 42 becomes "42". Success or failure is only
        // logged.
        mPushAgent.addAlias(String.valueOf(mUser.getUserId()), "ablecloud", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Log.d("UMENG","isSuccess:"+b+" message:"+s);
            }
        });
        UmengMessageHandler messageHandler=new UmengMessageHandler(){
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // new Handler() binds to the looper of the thread that delivers the custom
                // message, and the toast and the click tracking run there on a later turn.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage obj) {
                // The foreground check runs once, before the builder_id test, even when its result
                // is not used.
                boolean isForeground=isRunningForeground(context);
                // A message with a nonzero builder_id, or any message that arrives while the app
                // is not in front, gets the library's default notification. Only builder_id 0 in
                // the foreground gets the custom layout and a possible dialog.
                if (obj.builder_id != 0) {
                    return super.getNotification(context, obj);
                }else{
                    if(!isForeground){
                        return super.getNotification(context, obj);
                    }else{
                        Notification.Builder builder = new Notification.Builder(context);
                        // The custom layout takes its title from obj.title but its body from the
                        // "loc-key" extra rather than obj.text. The large icon and small icon come
                        // from the superclass helpers.
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, obj.title);
                        myNotificationView.setTextViewText(R.id.notification_text, obj.extra.get("loc-key"));
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, obj));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, obj));
                        // Auto-cancel removes the notification once it is tapped.
                        builder.setContent(myNotificationView)
                                .setContentTitle(obj.title)
                                .setContentText(obj.text)
                                .setTicker(obj.ticker)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setAutoCancel(true);
                        final ACMsgHelper msgHelper = new ACMsgHelper();
                        // The flag is tested by substring, "1" first, so a flag such as "12" takes
                        // the first branch and never reaches the "2" test.
                        final String pushFlag = obj.extra.get("loc-args");
                        // A push without "loc-args" carries no prompt: only the notification.
                        if (pushFlag == null) {
                            return builder.getNotification();
                        }
                        // Flag "1" does not build its dialog here. It sends what=1 with the
                        // UMessage to mHandler, whose handleMessage builds the continue or
                        // stop-cooking dialog that sends sound flag 1.
                        if (pushFlag.contains("1")){
                            Message message=new Message();
                            message.what=1;
                            message.obj=obj;
                            mHandler.sendMessage(message);
                        }else if(pushFlag.contains("2")) {
                            // Flag "2" shows its dialog at once on mTopActivity. "continue" sends
                            // sound flag 2, and "stop cooking" sends a stop request for the same
                            // user id.
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(mTopActivity);
                            builder2.setMessage(obj.text);
                            builder2.setTitle(R.string.app_name);
                            builder2.setPositiveButton("continue",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The dialog closes before the request is sent, and
                                            // the result comes back later through the
                                            // VoidCallback.
                                            msgHelper.setPromptSoundFlag(mUser.getUserId(),2,new VoidCallback() {
                                                @Override
                                                public void error(ACException e) {
                                                    Log.i("set positive flag",e.getMessage());
                                                    // Error code 3807 is reported as "device offline"
                                                    // and any other error as "set failed". Every request
                                                    // callback in this class uses the same mapping.
                                                    if (e.getErrorCode()==3807){
                                                        Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void success() {
                                                    Log.i("set positive flag","success");
                                                }
                                            });
                                        }
                                    });
                            builder2.setNegativeButton("stop cooking",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            msgHelper.stopCooking(mUser.getUserId(),new VoidCallback(){
                                                @Override
                                                public void error(ACException e) {
                                                    Log.i("stop cooking",e.getMessage());
                                                    if (e.getErrorCode()==3807){
                                                        Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                                @Override
                                                public void success() {
                                                    Log.i("stop cooking","success");
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });
                            // A non-cancelable dialog ignores the back key and taps outside it, so
                            // only its buttons can close it.
                            builder2.setCancelable(false);
                            builder2.create().show();
                        }else{
                            // A flag containing neither "1" nor "2" gets a single OK button that
                            // sends a sound flag read from the flag string itself.
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(mTopActivity);
                            builder2.setMessage(obj.text);
                            builder2.setTitle(R.string.app_name);
                            builder2.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reads the third character. For example, "0,3"
                                            // contains neither "1" nor "2", so substring(2,3)
                                            // gives "3" and Long.valueOf sends 3. The flag must
                                            // have at least three characters with a digit third,
                                            // or the click throws.
                                            String soundFlag=pushFlag.substring(2,3);
                                            msgHelper.setPromptSoundFlag(mUser.getUserId(),Long.valueOf(soundFlag),new VoidCallback() {
                                                @Override
                                                public void error(ACException e) {
                                                    Log.i("set positive flag",e.getMessage());
                                                    if (e.getErrorCode()==3807){
                                                        Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void success() {
                                                    Log.i("set positive flag","success");
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });
                            builder2.setCancelable(false);
                            builder2.create().show();
                        }

                        // Each flagged branch still returns the custom notification after it
                        // schedules or shows its dialog, so the user gets both.
                        return builder.getNotification();
                    }
                }
            }

        };


        // Handlers must be installed before the register call below so they are in place for
        // delivered messages.
        mPushAgent.setMessageHandler(messageHandler);
        // Handles taps on notifications. A custom action runs the default handling and then toasts
        // the custom payload.
        UmengNotificationClickHandler notificationClickHandler=new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                // After the library opens the app, the same "loc-args" flag picks a dialog. Unlike
                // getNotification, flag "1" builds its dialog here directly, and its "continue"
                // button sends sound flag 1.
                super.launchApp(context, msg);
                final ACMsgHelper msgHelper = new ACMsgHelper();
                final String pushFlag = msg.extra.get("loc-args");
                // A push without "loc-args" carries no prompt.
                if (pushFlag == null) {
                    return;
                }
                // The same order of tests as in getNotification: "1" is checked before "2", and
                // every other flag falls through to the OK dialog.
                if (pushFlag.contains("1")){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mTopActivity);
                    builder2.setMessage(msg.text);
                    builder2.setTitle(R.string.app_name);
                    builder2.setPositiveButton("continue",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Sound flag 1 matches the value mHandler sends for the same
                                    // flag, so a tap and an in-app delivery both lead to the same
                                    // request.
                                    msgHelper.setPromptSoundFlag(mUser.getUserId(),1,new VoidCallback() {
                                        @Override
                                        public void error(ACException e) {
                                            Log.i("set positive flag",e.getMessage());
                                            if (e.getErrorCode()==3807){
                                                Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void success() {
                                            Log.i("set positive flag","success");
                                        }
                                    });
                                }
                            });
                    builder2.setNegativeButton("stop cooking",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    msgHelper.stopCooking(mUser.getUserId(),new VoidCallback(){
                                        @Override
                                        public void error(ACException e) {
                                            Log.i("stop cooking",e.getMessage());
                                            if (e.getErrorCode()==3807){
                                                Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                        @Override
                                        public void success() {
                                            Log.i("stop cooking","success");
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                    builder2.setCancelable(false);
                    builder2.create().show();
                }else if(pushFlag.contains("2")){
                    // Flag "2" behaves the same way as the foreground branch: "continue" sends 2
                    // and "stop cooking" sends the stop request.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mTopActivity);
                    builder2.setMessage(msg.text);
                    builder2.setTitle(R.string.app_name);
                    builder2.setPositiveButton("continue",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    msgHelper.setPromptSoundFlag(mUser.getUserId(),2,new VoidCallback() {
                                        @Override
                                        public void error(ACException e) {
                                            Log.i("set positive flag",e.getMessage());
                                            if (e.getErrorCode()==3807){
                                                Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void success() {
                                            Log.i("set positive flag","success");
                                        }
                                    });
                                }
                            });
                    builder2.setNegativeButton("stop cooking",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    msgHelper.stopCooking(mUser.getUserId(),new VoidCallback(){
                                        @Override
                                        public void error(ACException e) {
                                            Log.i("stop cooking",e.getMessage());
                                            if (e.getErrorCode()==3807){
                                                Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                        @Override
                                        public void success() {
                                            Log.i("stop cooking","success");
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                    builder2.setCancelable(false);
                    builder2.create().show();
                }else{
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mTopActivity);
                    builder2.setMessage(msg.text);
                    builder2.setTitle(R.string.app_name);
                    builder2.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The same parse as in getNotification: "0,3" sends 3, and the
                                    // flag needs a digit in its third position.
                                    String soundFlag=pushFlag.substring(2,3);
                                    msgHelper.setPromptSoundFlag(mUser.getUserId(),Long.valueOf(soundFlag),new VoidCallback() {
                                        @Override
                                        public void error(ACException e) {
                                            Log.i("set positive flag",e.getMessage());
                                            if (e.getErrorCode()==3807){
                                                Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void success() {
                                            Log.i("set positive flag","success");
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                    builder2.setCancelable(false);
                    builder2.create().show();
                }
            }

            // Both remaining overrides only defer to the library's default behaviour.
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
        // This second registration follows the handler setup, so messages received through it go
        // to the handlers above.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("UMENG", "device token: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i("UMENG", "register failed: " + s + " " + s1);
            }

        });
    }

    /**
     * Created during construction, before onCreate, with the looper of the thread that builds the
     * Application, which on Android is the main thread. It acts only on what == 1, and other codes
     * are ignored.
     */
    private Handler mHandler=new Handler(){
        // One helper instance is shared by every dialog that this handler creates.
        final ACMsgHelper msgHelper=new ACMsgHelper();
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                // Expects the UMessage that getNotification placed in obj for flag "1".
                final UMessage obj= (UMessage) msg.obj;
                AlertDialog.Builder builder2 = new AlertDialog.Builder(mTopActivity);
                builder2.setMessage(obj.text);
                builder2.setTitle(R.string.app_name);
                builder2.setPositiveButton("continue",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                msgHelper.setPromptSoundFlag(mUser.getUserId(),1,new VoidCallback() {
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("set positive flag",e.getMessage());
                                        if (e.getErrorCode()==3807){
                                            Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void success() {
                                        Log.i("set positive flag","success");
                                    }
                                });
                            }
                        });
                builder2.setNegativeButton("stop cooking",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                msgHelper.stopCooking(mUser.getUserId(),new VoidCallback(){
                                    @Override
                                    public void error(ACException e) {
                                        Log.i("stop cooking",e.getMessage());
                                        if (e.getErrorCode()==3807){
                                            Toast.makeText(MainApplication.this,"device offline",Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(MainApplication.this,"set failed",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    @Override
                                    public void success() {
                                        Log.i("stop cooking","success");
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                builder2.setCancelable(false);
                builder2.create().show();
                // Besides the dialog, a long toast with fixed text appears each time this message
                // is handled.
                Toast.makeText(MainApplication.this, "getNotification", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Returns true only when the top activity of the most recent task belongs to this package.
     * getRunningTasks(1) returns at most that one task; none counts as not in front.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        // Compares the package of the top activity of the most recent task with this app's
        // package. An empty package name counts as not in front.
        String currentPackageName = info.topActivity.getPackageName();
        if (!"".equals(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Runs only when the cloud account reports a login. It rebuilds mUser from the "uid" (default
     * 0) and "name" values that UserLogin wrote, then installs the push handlers. Any exception
     * here is caught and ignored, which leaves mUser as it was.
     */
    public void initUserInfo(){
        try {
            if(AC.accountMgr().isLogin()){
                long uid= PreferencesUtils.getLong(getInstance(),"uid",0l);
                String name=PreferencesUtils.getString(getInstance(),"name");
                mUser=new UserInfo(uid,name);
                initUmeng();
            }
        }catch(Exception e){}
    }

    /**
     * Stores the user and saves its id and nickname under the keys that initUserInfo reads at the
     * next start. It needs onCreate to have run, because getInstance() supplies the context. It
     * does not install push handlers itself.
     */
    public static void UserLogin(UserInfo user){
        mUser=user;
        PreferencesUtils.putLong(getInstance(),"uid", mUser.getUserId());
        PreferencesUtils.putString(getInstance(),"name", mUser.getNickName());
    }


    public static MainApplication getInstance(){
        return mInstance;
    }
    /**
     * These views are public so other code can attach them, and nothing in this class assigns
     * them.
     */
    public TextView mLocationResult,logMsg;
    /**
     * Writes the text only when some caller has attached mLocationResult; otherwise the call does
     * nothing, and exceptions are printed rather than passed on.
     */
    public void logMsg(String str) {
        try {
            if (mLocationResult != null){
                mLocationResult.setText(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so it reads the "smart" preferences through the base context
        // instead of getInstance().
        SharedPreferences sharedPreferences=base.getSharedPreferences("smart", MODE_PRIVATE);
        // 0 selects "en", 1 selects "zh-HK" and 2 selects "zh".
        int position = sharedPreferences.getInt("lan", 0);
            switch (position) {
                case 0:
                    super.attachBaseContext(AppLanguageUtils.attachBaseContext(base, "en"));
                    break;
                case 1:
                    super.attachBaseContext(AppLanguageUtils.attachBaseContext(base,"zh-HK"));
                    break;
                case 2:
                    super.attachBaseContext(AppLanguageUtils.attachBaseContext(base, "zh"));
                    break;
                // Any other stored value, for example 5, attaches the base context unchanged and
                // keeps the system locale.
                default:
                    super.attachBaseContext(base);
            }
        // MultiDex needs the base context attached above.
        MultiDex.install(this);
    }
}
