/*
 * Receives Baidu push service callbacks and hands them on to the app. Bind, unbind and tag results
 * are logged. When AppConfig holds a matching JavaScript function, they are also packed into a
 * JSON object and passed to that function on the current web page through invokeJsCallback.
 * Pass-through messages are rebroadcast inside the app with an incrementing id. Notification
 * clicks are appended to BaiduPushActions.messageLog and then open the welcome screen. A
 * successful bind also goes through BaiduPushActions.handleBind before the script callback runs.
 */
package com.taltaren;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.PreferenceUtil;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class BaiduPushMessageReceiver extends PushMessageReceiver
{
    /** TAG to Log */
    public static final String TAG = BaiduPushMessageReceiver.class
    .getSimpleName();

    /**
     * 绑定请求的结果回调。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
    	String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.info(TAG, responseString);
        
        // Only error code 0 reaches BaiduPushActions, while the script callback below runs for
        // every result, so the page also sees failed binds.
        if(errorCode == 0){
        	BaiduPushActions.handleBind(context, errorCode, appid, userId, channelId, requestId);
        }
        
        Function fn = AppConfig.getInstance().onBindCallback;
        if(fn != null) {
        	JSONObject jb = new JSONObject();
        	// A JSONException is only logged, and any fields already put still reach the callback.
        	try{
				jb.put("code", errorCode);
				jb.put("appId", appid);
				jb.put("userId", userId);
				jb.put("channelId", channelId);
				jb.put("requestId", requestId);
        	} catch(JSONException e) {
        		Logger.error(e.getMessage());
        	} 
        	invokeJsCallback(fn, jb);
        }
    }
    
    /**
     * 执行js回调
     * @param function
     * @param res
     */
    public void invokeJsCallback(Function function, final JSONObject res) {
        // Script callbacks are silently dropped when the app context is unavailable or the package
        // check fails.
        if (!CommonUtils.isContextAvailable(AppContext.getContext())) {
            return;
        }

        if (AppContext.application == null || !CommonUtils.checkPackageName(AppContext.application, AppContext.application.getPackageName())) {
            return;
        }

        // View manager 0 is cast to WebViewManager, and the callback runs on the page of its
        // current window.
        WebViewManager wm = (WebViewManager) ActionManager.getInstance().getViewManager(0);
        HtmlPage hp = wm.getCurrentWindow().getHtmlPage();

        // A missing page, script handler or function skips the call without any log entry.
        if (hp != null && hp.scriptHandler != null && function != null) {

            try
            {
                // The JSON text is turned into a NativeJson and passed as the only argument. Any
                // exception from building it or from the call is logged as a warning and dropped.
                NativeJson json = new NativeJson(res.toString());

                Object[] arg = new Object[1];
                arg[0] = json;
                hp.scriptHandler.callJSFunction(function, arg);
            }catch(Exception e){
                Logger.warn("baidupushonpush(): ", e.getMessage());
            }
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString)
    {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;

        Logger.info(TAG, messageString);

        JSONObject customJson = null;
        //推送内容type
        String pushMsgType = "";
        String messageContent = "";
        try{
        	  // The message body itself must be JSON with "type" and either "custom_content" or
        	  // "c_content". If the body is not JSON, customJson stays null and nothing is
        	  // broadcast.
        	  customJson = new JSONObject(message);
        	  pushMsgType = customJson.getString("type");
        	  if(customJson.has("custom_content")){
        		  messageContent = customJson.getString("custom_content");
        	  }else{
        		  messageContent = customJson.getString("c_content");
        	  }
        }catch(JSONException e){
            Logger.error(e.getMessage());
        }
        
        // The broadcast still goes out when the body parsed but a key was missing. For example,
        // with no "type" the getString throws first, so both pushMsgType and messageContent stay
        // empty.
        if(customJson != null && !TextUtils.isEmpty(customJson.toString())){
        // A non-empty customContentString replaces messageContent with its own "custom_content".
        // If parsing it or reading that key fails, the earlier value is kept.
        if (!TextUtils.isEmpty(customContentString))
        {
        	JSONObject customJson1 = null;
            try
            {
                customJson1 = new JSONObject(customContentString);
                messageContent = customJson1.getString("custom_content");
            }
            catch (JSONException e)
            {
            	 Logger.error(e.getMessage());
            }
        }
        
        // 递增的推送通知id，超过上限后回到999
        int drectpushid = (Integer) PreferenceUtil.get(
				context, "baidupushid",9999);
        // When nothing is stored the id starts at 9999. Each message uses the stored value and
        // saves value+1, so ids go 9999, 10000, and on to 999999. The next read then finds
        // 1000000, so that message uses 999 and 1000 is stored.
        if(drectpushid > 999999){
        	drectpushid = 999;
        }
        PreferenceUtil.put(context,"baidupushid",drectpushid + 1);
        
        // The package name is joined to the suffix with no separator, so a receiver must register
        // exactly that combined action string.
        Intent intent = new Intent(context.getApplicationInfo().packageName
								+ "com.fh.xpush.derecttcppush");
        intent.putExtra("pushmsgtype", pushMsgType);
		// pushmsgcontent carries the raw message text, while param carries the extracted content
		// and the id is sent as a string.
		intent.putExtra("pushmsgcontent", message);
		intent.putExtra("drectpushid", drectpushid + "");
		intent.putExtra("param", messageContent);
        context.sendBroadcast(intent);
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.info(TAG, notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString))
        {
            JSONObject customJson = null;
            try
            {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (customJson.isNull("mykey"))
                {
                    myvalue = customJson.getString("mykey");
                }
            }
            catch (JSONException e)
            {
            	 Logger.error(e.getMessage());
            }

        }
        // Runs on every click whether or not customContentString parsed. The logged summary line
        // is what gets appended to the log.
        updateContent(context, notifyString);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.info(TAG, responseString);
        Function fn = AppConfig.getInstance().onSetTagsCallback;
        if(fn != null){
        	JSONObject jb = new JSONObject();
        	// Null tag lists become empty arrays, so the callback receives both arrays even when
        	// the service passes null.
        	JSONArray st = new JSONArray();
        	JSONArray ft = new JSONArray();
        	try{
	        	if(successTags != null){
		        	for(int i = 0 ; i < successTags.size() ; i ++){
		        		st.put(successTags.get(i));
		        	}
	        	}
	        	if(failTags != null){
		        	for(int j = 0 ; j < failTags.size() ; j ++){
		        		ft.put(failTags.get(j));
		        	}
	        	}
				jb.put("code", errorCode);
				jb.put("successTags", st);
				jb.put("failTags", ft);
				jb.put("requestId", requestId);
        	} catch(JSONException e) {
        		Logger.error(e.getMessage());
        	} 
        	invokeJsCallback(fn, jb);
        }
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.info(TAG, responseString);
        // Builds the same payload shape as onSetTags but is sent to the delete-tags callback.
        Function fn = AppConfig.getInstance().onDelTagsCallback;
        if(fn != null){
        	JSONObject jb = new JSONObject();
        	JSONArray st = new JSONArray();
        	JSONArray ft = new JSONArray();
        	try{
	        	if(successTags != null){
		        	for(int i = 0 ; i < successTags.size() ; i ++){
		        		st.put(successTags.get(i));
		        	}
	        	}
	        	if(failTags != null){
		        	for(int j = 0 ; j < failTags.size() ; j ++){
		        		ft.put(failTags.get(j));
		        	}
	        	}
				jb.put("code", errorCode);
				jb.put("successTags", st);
				jb.put("failTags", ft);
				jb.put("requestId", requestId);
        	} catch(JSONException e) {
        		Logger.error(e.getMessage());
        	} 
        	invokeJsCallback(fn, jb);
        }
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Logger.info(TAG, responseString);
        Function fn = AppConfig.getInstance().onListTagsCallback;
        if(fn != null){
        	JSONObject jb = new JSONObject();
        	JSONArray ft = new JSONArray();
        	try{
	        	// A null list gives an empty "tags" array. This callback carries no separate
	        	// success or failure lists.
	        	if(tags != null){
		        	for(int i = 0 ; i < tags.size() ; i ++){
		        		ft.put(tags.get(i));
		        	}
	        	}
				jb.put("code", errorCode);
				jb.put("tags", ft);
				jb.put("requestId", requestId);
        	} catch(JSONException e) {
        		Logger.error(e.getMessage());
        	} 
        	invokeJsCallback(fn, jb);
        }
    }
    /**
     * 解绑的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Logger.info(TAG, responseString);
        // Only the code and request id are sent, and the script callback runs whether or not
        // unbinding succeeded.
        Function fn = AppConfig.getInstance().onUnbindCallback;
        if(fn != null){
        	JSONObject jb = new JSONObject();
        	try{
				jb.put("code", errorCode);
				jb.put("requestId", requestId);
        	} catch(JSONException e) {
        		Logger.error(e.getMessage());
        	} 
        	invokeJsCallback(fn, jb);
        }
    }
    
	/**
	 * 追加消息记录并启动欢迎页
	 * 
	 * @param context
	 * @param content
	 */
	private void updateContent(Context context, String content) {
		Logger.info(TAG, "updateContent");

		// Concatenating with "" turns a null messageLog into the text "null". That text is
		// non-empty, so a newline is added before the new entry.
		String logText = "" + BaiduPushActions.messageLog;
		if (!logText.equals("")) {
			logText += "\n";
		}
		// Entries are newline-separated and prefixed with the time in hour-minute-second form, for
		// example "14-05-09: ".
		logText += new SimpleDateFormat("HH-mm-ss").format(new Date()) + ": ";
		logText += content;
		BaiduPushActions.messageLog = logText;

		Intent intent = new Intent();
		// The activity is started from the application context, which is why the NEW_TASK flag is
		// added.
		intent.setClass(context.getApplicationContext(), WelcomActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
}
