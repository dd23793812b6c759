/*
 * Settings screen that shows the saved language choice, registers the logged-in user's id as a
 * push alias, and handles taps for temperature setup, support, device unbinding, logout and
 * language. Temperature setup and unbinding both need a logged-in cloud account and a bound
 * device, tracked as a nonzero ConstantCache.deviceId. Unbinding and logout reset that id to 0.
 * Logout also removes the push alias and returns to RegisterActivity. A language tap stores its
 * code under the same "lan" key RegisterActivity uses, then relaunches the app's launch activity.
 */
package com.telrivel.smart.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.telrivel.smart.R;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_settinglist)
public class SettingsActivity extends XBaseActivity{
	private PushAgent mPushAgent;
	@ViewInject(R.id.rb_english)
	private RadioButton rb_english;
	@ViewInject(R.id.rb_zhhk)
	private RadioButton rb_zhhk;
	@ViewInject(R.id.rb_zh)
	private RadioButton rb_zh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		SharedPreferences shares=getSharedPreferences("smart",Context.MODE_PRIVATE);
    	// Same codes as RegisterActivity: 0 checks rb_english, 1 rb_zhhk, 2 rb_zh; an unset key
    	// means 0 and other values check nothing.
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
		
		// 注册推送别名
		mPushAgent = PushAgent.getInstance(this);
		UMConfigure.setLogEnabled(true);
		   
		// The alias is the cloud user id with alias type "ablecloud"; logout deletes the same
		// pair. Any exception, such as one from a null MainApplication.mUser, is swallowed, and no
		// alias is set.
		try {
			mPushAgent.addAlias(String.valueOf(MainApplication.mUser.getUserId()), "ablecloud",new UTrack.ICallBack(){
				@Override
				public void onMessage(boolean isSuccess, String message) {
					Log.d("UMENG", "isSuccess:"+isSuccess+" message:"+message);
				}
			}); 
		} catch (Exception e) {

		}
	}

	@Event(value = R.id.ll_tempset, type = View.OnClickListener.class)
	private void onTempsetClick(View v) {
		if(!AC.accountMgr().isLogin()){
			Toast.makeText(SettingsActivity.this, R.string.dlg_sing_in, Toast.LENGTH_SHORT).show();
    		return;
    	}
		
    	// 0 means no device is bound; a successful unbind and logout both set it back to 0.
    	if(ConstantCache.deviceId == 0){
    		Toast.makeText(SettingsActivity.this, R.string.dlg_bind_device, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	Intent intent = new Intent(SettingsActivity.this, TypeSettingActivity.class);
    	// Extra "page" with value "config" passed to TypeSettingActivity.
    	intent.putExtra("page", "config");
    	startActivity(intent);
	}
	@Event(value = R.id.ll_support, type = View.OnClickListener.class)
	private void onSupportClick(View v) {
		startActivity(new Intent(this,SupportActivity.class));
	}
	@Event(value = R.id.ll_unbind, type = View.OnClickListener.class)
	private void onUnbindClick(View v) {
		if (!AC.accountMgr().isLogin()) {
			Toast.makeText(SettingsActivity.this, R.string.dlg_sing_in, Toast.LENGTH_SHORT).show();
			return;
		}
		if (ConstantCache.deviceId == 0) {
			Toast.makeText(SettingsActivity.this, R.string.dlg_bind_device,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Unbinding runs only after the user confirms in this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setMessage(R.string.unpair_device);
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AC.bindMgr().unbindDevice("YOUR_ABLECLOUD_DOMAIN", ConstantCache.deviceId, new VoidCallback() {
				@Override
				public void error(ACException e) {
					Toast.makeText(SettingsActivity.this, R.string.dlg_unbind_faild, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void success() {
					Toast.makeText(SettingsActivity.this, R.string.dlg_unbind_success, Toast.LENGTH_SHORT).show();
					// Cleared only on success, so after a failed unbind the device id stays in
					// place.
					ConstantCache.deviceId = 0;
				}
			});
			}
		});

		builder.setNegativeButton(R.string.cancel,
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	@Event(value = R.id.ll_logout, type = View.OnClickListener.class)
	private void onLogoutClick(View v) {
		try {
			if (!AC.accountMgr().isLogin()) {
				Toast.makeText(SettingsActivity.this, R.string.dlg_sing_in, Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setMessage(R.string.exit_app);
			builder.setTitle(R.string.app_name);

			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cleared first, so the device guards block again right after logout.
					ConstantCache.deviceId = 0;
					AC.accountMgr().logout();
						// Removes the same user id alias that initView added, read after the
						// account logout.
						PushAgent.getInstance(SettingsActivity.this).deleteAlias(String.valueOf(MainApplication.mUser.getUserId()), "ablecloud", new UTrack.ICallBack(){
							@Override
							public void onMessage(boolean isSuccess, String message) {
								Log.d("UMENG", "isSuccess:"+isSuccess+" message:"+message);
							}
						});
					// Sends the user back to the sign-in choices; finish ends this settings
					// screen.
					Intent intent=new Intent(SettingsActivity.this,RegisterActivity.class);
					SettingsActivity.this.startActivity(intent);
					SettingsActivity.this.finish();
				}
			});

			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			// Exceptions thrown while building the dialog are logged, not rethrown.
			Log.i("logout error", e.getMessage());
		}
	}
	/**
	 * 重启应用
	 */
	private void restartApp(){
		// Relaunches the launcher activity with CLEAR_TOP; unlike the restart in RegisterActivity,
		// the process keeps running.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	/*
	 * 选择语言
	 */
    @Event(value=R.id.rb_english,type=View.OnClickListener.class)
    private void onSelectEnglish(View view){
    	// commit writes before restartApp runs, so the relaunched screen reads the new code.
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
  
	
	
}
