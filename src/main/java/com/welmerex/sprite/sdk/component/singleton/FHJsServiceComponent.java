/*
 * Starts and stops background JsService instances from JavaScript and passes events they send back
 * on to the app's pages. Each start increments the shared static jsContextId and sends it to the
 * service together with the app id, the resolved script path and the data, then returns that id.
 * Running state is read from AppPreferences, keyed by the id as a string, where 1 means started.
 * stop sends a broadcast on sendToJsAction, and one static receiver on sendToUiAction forwards
 * "fire" messages to every page's app component. The constructor resets the preference slots when
 * no JsService is running, then reinstalls the receiver.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.jsservice.JsService;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.ParamObject;

import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class FHJsServiceComponent extends FHSingletonComponent {
	public static final String sendToJsAction = "com.welmerex.sprite.action.send.toJs";
	public static final String sendToUiAction = "com.welmerex.sprite.action.send.toUi";
	/**
	 * Static, so all component instances share one receiver, and initReceiver replaces it whenever
	 * a component is built.
	 */
	static BroadcastReceiver mReceiver;
	final String SHARE_TAG = "JsService";
	/**
	 * Shared counter that start pre-increments, so the first id handed out is 1000.
	 */
	static int jsContextId = 999;
	private AppPreferences mAppPrefs;

	public FHJsServiceComponent(FHJScriptInstance scriptInstance_) {
		super(scriptInstance_);
		mAppPrefs = new AppPreferences(scriptInstance_.context);
 		boolean isServiceStarted = isServiceRunning(scriptInstance_.context);
		// When no service is running, the keys "999" through "1009" are reset to -1, so isStarted
		// reports false for ids left from an earlier process.
		if(!isServiceStarted)
		{
			for(int i = 999; i<1010; i++)
			{
				mAppPrefs.put(i+"", -1);
			}
		}
		initReceiver();
	}

	@JavaScriptMethod(jsFunctionName = "start")
	public ParamObject start(String[] params) {
	    // Argument 0 holds path and data; a missing key leaves that value null after the exception
	    // is printed.
	    JSONObject jsonParam = getParamJson(params, 0);
        String f_path = null;
        try {
            f_path = jsonParam.getString("path");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String dataStr = null;
        try {
            dataStr = jsonParam.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    Activity activity = this.scriptInstance.getActivity();
        String appid = scriptInstance.pageInstance.getAppID();
        // The script path is resolved against the app id before it goes to the service.
        f_path = FHFileUtil.getFilePath(f_path, appid,activity);
		Intent intentService = new Intent(activity, JsService.class);
		intentService.putExtra("appid", scriptInstance.pageInstance.getAppID());
        intentService.putExtra("path",f_path);
		intentService.putExtra("data",dataStr);
		// Incremented before use and never reset while the class stays loaded, so consecutive
		// starts get 1000, 1001 and so on.
		jsContextId += 1;
		intentService.putExtra("id",jsContextId);
		activity.startService(intentService);

        JSONObject result = new JSONObject();
        try {
            result.put("id",jsContextId);
        } catch (JSONException e) {
        }
        return new ParamObject(result);
	}

    @JavaScriptMethod(jsFunctionName = "isStarted")
    public boolean isStarted(String[] params) {
        //"id"：要查询的service对应的id
        JSONObject jsonParam = getParamJson(params, 0);

        int jsid = -1;
        try {
            // id arrives as a JSON string. When the key is missing, jsid stays -1, and key "-1" is
            // never written, so the answer is false.
            jsid = Integer.parseInt(jsonParam.getString("id"));
        } catch (JSONException e) {
        }

        // Only the stored value 1 counts as started; -1 and absent keys both mean not started.
        if(mAppPrefs.getInt(jsid+"",-1) == 1)
        {
            return true;
        }else
        {
            return false;
        }

    }

    @JavaScriptMethod(jsFunctionName = "stop")
	public boolean stop(String[] params) {
        //"id"：准备关闭service对应的id
        JSONObject jsonParam = getParamJson(params, 0);

        int jsid = -1;
        try {
            jsid = Integer.parseInt(jsonParam.getString("id"));
        } catch (JSONException e) {
        }

		// The stop request goes out as a broadcast carrying the id, and true is returned without
		// waiting for or checking any reply.
		Intent intent = new Intent(sendToJsAction);
		intent.putExtra("action","stop");
		intent.putExtra("id",jsid);
		Activity activity = this.scriptInstance.getActivity();
		activity.sendBroadcast(intent);
		return true;
	}

	void initReceiver()
	{
		// Any earlier receiver is unregistered first, so only one stays registered and it refers
		// to the newest component's scriptInstance.
		if(mReceiver != null)
		{
			try {
				scriptInstance.getActivity().getApplicationContext().unregisterReceiver(mReceiver);
			} catch (Exception e) {

			}
			mReceiver = null;
		}
		if(mReceiver == null)
		{
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals(sendToUiAction))
					{
						String action = intent.getStringExtra("action");
						if(action.equalsIgnoreCase("fire"))
						{
							String[] params = intent.getStringArrayExtra("params");
							if(scriptInstance == null)
							{
								return;
							}
							// Events are forwarded only when the script runs inside an
							// FHBaseActivity.
							if(scriptInstance.context instanceof FHBaseActivity)
							{
								FHPageManager pageManager = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(scriptInstance.getActivity(), scriptInstance.pageInstance.getAppID()).getFHPageManager();
								for (FHPageInstance pageInstance : pageManager.pages)
								{
									FHAppComponent appComponent = pageInstance.jsEngine.getAppComponent();
									if (appComponent != null)
									{
										// params[0] is the event name and params[1] the argument
										// array; the same event reaches every page whose engine
										// has an app component.
										String eventName = getParamString(params, 0);
										ParamObject[] paramObjects = getParamArray(params, 1);
										appComponent.fireEvent(eventName, paramObjects);
									}
								}
							}

						}
					}
				}
			};
			IntentFilter filter = new IntentFilter(sendToUiAction);
			try {
				// From Android 13, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away
				// from this receiver.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					scriptInstance.getActivity().getApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					scriptInstance.getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
				}
			} catch (Exception e) {

			}
		}


	}

	public  boolean isServiceRunning(Context mContext) {
		boolean isRunning = false;
		String strSevName = "com.welmerex.sprite.sdk.jsservice.JsService";
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, matching on class name with case
		// ignored.
		List<ActivityManager.RunningServiceInfo> svcList = am.getRunningServices(30);
		// An empty list returns false before the loop starts.
		if (!(svcList.size() > 0)){
			return false;
		}
		for (int i = 0; i < svcList.size(); i++) {
			String getServiceNameStr =  svcList.get(i).service.getClassName();
			Log.e("aa", getServiceNameStr);
			if (getServiceNameStr.equalsIgnoreCase(strSevName)) {
				isRunning = true;
				break ;
			}
		}
		return isRunning;
	}
}
