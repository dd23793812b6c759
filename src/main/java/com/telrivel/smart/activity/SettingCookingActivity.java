/*
 * Cooking settings screen that reads a work state from its intent and binds clicks on the
 * temperature, duration and cook views, each of which checks that the state is not 1.
 */
package com.telrivel.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrivel.smart.R;
import com.telrivel.smart.utils.ACMsgHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_cooking)
public class SettingCookingActivity extends XBaseActivity {
   
    
    @ViewInject(R.id.tvTemperature)
    private TextView tvTemperature;
    @ViewInject(R.id.tvDuration)
    private TextView tvDuration;
    
  
    private int workState;
    /**
     * Message helper created together with the activity.
     */
    private ACMsgHelper msgHelper = new ACMsgHelper();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Defaults to 0 when the extra is missing, which passes every check against 1.
        workState = getIntent().getIntExtra("workState", 0);
        
      
    }
    
    
    @Event(value=R.id.tvTemperature ,type=View.OnClickListener.class)
    private void onTemperatureClick(View v){
        if(workState != 1){
        }
    }
    @Event(value=R.id.tvDuration ,type=View.OnClickListener.class)
    private void onDurationClick(View v){
        if(workState != 1){
        }
    }
    @Event(value=R.id.cook ,type=View.OnClickListener.class)
    private void onCookClick(View v){
        if(workState != 1){
        }
    }
    
   
}
