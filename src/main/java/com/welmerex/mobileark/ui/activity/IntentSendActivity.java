/*
 * Receives share intents from other apps and forwards the same intent to the app's own screens,
 * changing only its component and extras. Single text or image shares and multiple image shares go
 * to WelcomeActivity when ActivityManager has no main activity, and straight to
 * ShowWorkCirleActivity otherwise. On a pad nothing is forwarded.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.gzgas.mobileark.R;

public class IntentSendActivity extends Activity{
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intent_send);
		Log.e("IntentSendActivity", "============onCreate");
		
		if(!ActivityUtil.isPad(this)){
			intent=getIntent() ;
			intentSend();
		}
	}

	private void intentSend(){
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				goToShowActivity(false);
			} else if (type.startsWith("image/")) {
				goToShowActivity(false);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				goToShowActivity(true);
			}else{
				Toast.makeText(this, "抱歉，暂不支持此类型的分享。", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	
	private void goToShowActivity(boolean isSendMultiple){
		if( ActivityManager.getScreenManager().getMainActivity()==null){
			// Both targets are named by string, so renaming either class only fails when
			// startActivity runs. Share_ACTION and ACTION_TYPE are added only on this welcome
			// path.
			ComponentName cn = new ComponentName(this,"com.welmerex.mobileark.ui.activity.WelcomeActivity");
			intent.putExtra("Share_ACTION", true);
			intent.setComponent(cn);
			if(isSendMultiple){
				intent.putExtra("ACTION_TYPE", Intent.ACTION_SEND_MULTIPLE);
			}else{
				intent.putExtra("ACTION_TYPE", Intent.ACTION_SEND);
			}
			startActivity(intent);
			finish();
		}else{
			ComponentName cn = new ComponentName(this,"com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity");
			intent.setComponent(cn);
			startActivity(intent);
			finish();
		}
	}

}
