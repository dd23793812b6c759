/*
 * Start screen for users with no cloud account login. It offers sign-up, email login, skipping to
 * the index, Facebook login and a language choice. A Facebook session is restored or created in
 * onCreate and kept active. Every session state change calls updateView, which switches the
 * Facebook button between login and logout. Once the session is open, updateView also fetches the
 * Facebook id and uses it with the token to log into the cloud account, storing the user in
 * MainApplication and opening the index screen. Choosing a language stores its code and restarts
 * the process from AppStartActivity.
 */
package com.telrivel.smart.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.model.UserInfo;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends XBaseActivity {
	
	
	@ViewInject(R.id.link_skip)
	private TextView link_skip;
	@ViewInject(R.id.btn_joinus)
	private Button btn_joinus;
	@ViewInject(R.id.btn_email)
	private Button btn_email;
	@ViewInject(R.id.btn_facebook)
	private LoginButton btn_facebook;
	@ViewInject(R.id.rb_english)
	private RadioButton rb_english;
	@ViewInject(R.id.rb_zhhk)
	private RadioButton rb_zhhk;
	@ViewInject(R.id.rb_zh)
	private RadioButton rb_zh;
	
	/**
	 * One callback instance, so onStart and onStop add and remove the same object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private long userId;

	 public Handler handler = new Handler(); 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			// A logged-in account goes straight to the index screen, and this instance sets up
			// nothing more.
			if (AC.accountMgr().isLogin()) {
				Intent intent=new Intent(this,IndexActivity.class);
				finish();
				startActivity(intent);
				return;
			}
			initView();

            // Reuses a session already active in the process; otherwise it restores one saved by
            // onSaveInstanceState or creates a new one.
            Session session = Session.getActiveSession();
            if (session == null) {
                if (savedInstanceState != null) {
                    session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
                }
                if (session == null) {
                    session = new Session(this);
                }
                Session.setActiveSession(session);
                // A new session that loaded a cached token is opened for reading at once, so a
                // returning Facebook user is logged in without a tap.
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                    session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
                }
            }
            
            // Sets the button's action for the current session state; later changes reach it
            // through statusCallback.
            updateView();
            
            
			
		} catch (Exception e) {

		}
        
     
    }
    @Event(value=R.id.btn_joinus,type=View.OnClickListener.class)
    private void onJoinUsClick(View view){
    	//join us
    	startActivity(new Intent(this, Signup1Activity.class));
    }
    @Event(value=R.id.btn_email,type=View.OnClickListener.class)
    private void onEmailClick(View view){
    	startActivity(new Intent(this, LoginActivity.class));
    }
    @Event(value=R.id.link_skip,type=View.OnClickListener.class)
    private void onSkipClick(View view){
    	startActivity(new Intent(this, IndexActivity.class));
    	
    }
    /**
     * Schedules AppStartActivity to launch now through an alarm, then ends the whole process 5
     * seconds later on a background thread, so the app comes up fresh.
     */
    private void restartApp(){
    	Intent mStartActivity = new Intent();
    	mStartActivity.setClassName(this.getPackageName(),"com.telrivel.smart.activity.AppStartActivity");
    	int mPendingIntentId = 0;
    	// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending restart intent
    	// instead of reusing it.
    	PendingIntent mPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), mPendingIntentId,
    	                        mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
    	AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
    	Toast.makeText(this, "App Restart", Toast.LENGTH_SHORT).show();
    	Thread t=new Thread(){
    		@Override
    		public void run(){
    			super.run();
    			try {
					// Gives the alarm and the toast time to run before System.exit ends every
					// activity in the process.
					Thread.sleep(5000);
					System.exit(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}   			
    		}
    	};
    	t.start();
    }
    @Event(value=R.id.rb_english,type=View.OnClickListener.class)
    private void onSelectEnglish(View view){
    	// Codes are 0 for rb_english, 1 for rb_zhhk and 2 for rb_zh; initView and SettingsActivity
    	// read the same key. commit writes synchronously, so the value is stored before the
    	// process exits.
    	SharedPreferences preferences=getSharedPreferences("smart",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=preferences.edit();
    	editor.putInt("lan", 0);
    	editor.commit();
    	restartApp();
    }
    @Event(value=R.id.rb_zhhk,type=View.OnClickListener.class)
    private void onSelectZhHK(View view){
    	SharedPreferences preferences=getSharedPreferences("smart",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=preferences.edit();
    	editor.putInt("lan", 1);
    	editor.commit();
    	restartApp();
    }
    @Event(value=R.id.rb_zh,type=View.OnClickListener.class)
    private void onSelectZh(View view){
    	SharedPreferences preferences=getSharedPreferences("smart",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=preferences.edit();
    	editor.putInt("lan", 2);
    	editor.commit();
    	restartApp();
    }
    /*
     * 界面初始化
     */
    private void initView() {
		// Every failure here is swallowed, so a missing view leaves the screen partly set up
		// without any notice.
		try {
			btn_facebook.setText("Facebook");

	    	// Read permissions requested when the login button opens a session.
	    	btn_facebook.setReadPermissions(Arrays.asList("email", "user_likes", "user_status"));
	    	SharedPreferences shares=getSharedPreferences("smart",Context.MODE_PRIVATE);
	    	// An unset key means 0, so rb_english is checked on first run; any value outside 0 to
	    	// 2 leaves no button checked.
	    	int lan=shares.getInt("lan", 0);
	    	switch (lan) {
			case 0:
				rb_english.setChecked(true);
				break;
				
			case 1:
				rb_zhhk.setChecked(true);
				break;
				
			case 2:
				rb_zh.setChecked(true);
				break;

			default:
				break;
			}
			
			// Left empty: user details are fetched by getUserInfo instead.
			btn_facebook.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

				@Override
				public void onUserInfoFetched(GraphUser user) {
				}
			}); 
		} catch (Exception e) {
		}
		

	}
    /**
     * Called from onCreate and after every session state change; it relies on the active session
     * that onCreate sets.
     */
    private void updateView() {
        Session session = Session.getActiveSession();
        // While the session is open, the button logs out and each call here repeats the Graph
        // request and the cloud login; otherwise the button logs in.
        if (session.isOpened()) {
        	btn_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { onClickLogout(); }
            });
            //获取用户信息
          getUserInfo(session.getAccessToken());
        } else {
        	btn_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { onClickLogin(); }
            });
        }
    }
    private void onClickLogin() {
        Session session = Session.getActiveSession();
        // A session that is neither open nor closed, such as a fresh one, can be opened directly;
        // a closed one cannot reopen, so openActiveSession makes a new active session.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    private void onClickLogout() {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // Also clears the cached token, so the next onCreate does not reopen the session from
            // it.
            session.closeAndClearTokenInformation();
        }
    }
    /**
     * Registered only between onStart and onStop, so state changes while stopped do not touch the
     * views.
     */
    @Override
    public void onStart() {
        super.onStart();
        Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the Facebook login screen to the session so it can finish opening.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreSession in onCreate so the session survives activity recreation.
        Session.saveSession(Session.getActiveSession(), outState);
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	System.out.println("state="+state.toString());
            updateView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks the Graph API for /me, takes its "id" field and logs into the cloud account with the
     * Facebook platform, that id and the access token. The request runs asynchronously and the
     * callback runs when it completes.
     */
    private void getUserInfo(final String accessToken){
    	Request.Callback callback= new Request.Callback() {
    		@Override
    		public void onCompleted(Response response) {    		
    			JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
    			try {
					// A missing "id" throws JSONException, which is logged, and no cloud login
					// happens.
					final String facebookId=jsonObject.getString("id");
					AC.accountMgr().loginWithOpenId(ACThirdPlatform.FACEBOOK, facebookId, accessToken, new PayloadCallback<ACUserInfo>() {
						
						@Override
						public void success(ACUserInfo userInfo) {
							
							 System.out.println("id="+userInfo.getUserId()+",name="+userInfo.getName());
							 // Stores the cloud user id and name in app-wide state before the
							 // index screen opens.
							 MainApplication.UserLogin(new UserInfo(userInfo.getUserId(), userInfo.getName()));
							 Intent intent = new Intent(RegisterActivity.this, IndexActivity.class);
							 // Extra "page" passed to IndexActivity.
							 intent.putExtra("page", "loginByOpenIdForShow");
							 RegisterActivity.this.startActivity(intent);		

						}
						
						@Override
						public void error(ACException e) {
							System.out.println("error acexception1:"+e.getErrorCode());
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, "login error", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
    			
    			String str= response.toString();
    			System.out.println("responsestr="+str);
    		}
    	};
    	
    	Bundle params = new Bundle();
        // Parameter sent along with the /me request.
        params.putString("q", "SELECT uid,name,email FROM user WHERE uid = me()");
        
        Request.executeBatchAsync(new Request(Session.getActiveSession(), 
        				"/me",
        				params , 
        				HttpMethod.GET, 
        				callback));
    }
  
    
}
