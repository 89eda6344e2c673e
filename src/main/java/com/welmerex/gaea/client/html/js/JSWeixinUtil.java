/*
 * Exposes WeChat login, sharing and payment to page scripts as a Rhino host object. The login
 * methods build api.weixin.qq.com URLs and hand them to ActionManager tagged with codes 601 to
 * 604. Each also parks its script callback in a static field. The static handler later uses a
 * message's arg1 to pick that field, normalizes the JSON reply and calls the callback. Share,
 * auth-code and pay methods delegate to ExmobiSdkWeixinEngine, and the share methods record
 * sendType and an instance callback first. App id, secret and partner id are static;
 * initWeiXinUtil refreshes them from AppConfig and registers the engine.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.action.RequestMessage;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

public class JSWeixinUtil extends ScriptableObject
{
	private static final int THUMB_SIZE = 150;
	
	/**
	 * Kept until initWeiXinUtil finds a non-empty configured value; payOrder also falls back to
	 * APPID when the script gives no appId.
	 */
	public static String APPID = "YOUR_WEIXIN_APP_ID";// 每个应用的appid
	public static String AppSecret = "YOUR_WEIXIN_APP_SECRET";// 每个应用的appSecret
	public static int loginCode = 11011;// 登陆的返回码
    /**
     * Stays empty until the config supplies weixinPartnerId; payOrder uses it when the script
     * gives no partnerId.
     */
    public static String PARTNERID = "";
	
	/**
	 * There is one slot per login request kind, shared by all instances. A second call of the same
	 * kind replaces the callback, and the reply that arrives goes to whichever function is stored
	 * at that moment.
	 */
	public static Function getAccessTokenCallBackFun;
	public static Function authAccessTokenCallBackFun;
	public static Function refreshAccessTokenCallBackFun;
	public static Function getUserInfoCallBackFun;
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class. The
	 * 601 to 604 cases match the codes the request methods give to RequestMessage. Any other arg1
	 * leaves fun null, so the reply is built but never delivered.
	 */
	public static final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Function fun = null;
			switch (msg.arg1)
			{
				case 601:
				{
					fun = getAccessTokenCallBackFun;
					break;
				}
				case 602:
				{
					fun = authAccessTokenCallBackFun;
					break;
				}
				case 603:
				{
					fun = refreshAccessTokenCallBackFun;
					break;
				}
				case 604:
				{
					fun = getUserInfoCallBackFun;
					break;
				}
				
			}
			// msg.obj must be a String or null; a null value and unparseable text are both treated
			// below as a network failure.
			String resultStr = (String)msg.obj;
			JSONObject result = null;
			String errocde = "";
			try
			{
				if (resultStr != null)
				{
					result = new JSONObject(resultStr);
				}
			}
			catch (JSONException e1)
			{
				LogUtil.error(e1.getMessage());
				result = null;
			}
			if (result != null)
			{
				try{
					errocde = result.getString("errcode");
				}catch (JSONException e) {
					LogUtil.error(e.getMessage());
					errocde = "";
				}
				// A reply without errcode counts as success, so every delivered result carries
				// errcode. For example, a reply {"openid":"x"} reaches the callback as
				// {"openid":"x","errcode":0}.
				if(errocde == null || errocde.length() <= 0 )
				{
					try{
						//自己增加的0表示成功
						result.put("errcode", 0);
					}catch (JSONException e) {
						LogUtil.error(e.getMessage());
					}
				}
			}
			else
			{
				// 网络链接失败
				result = new JSONObject();
				// Builds a reply for a null or unparseable response: errcode 7001 plus a localized
				// message from the resource exmobi_res_msg_netconnectfail.
				try
				{
					result.put("errcode", 7001);
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
				try
				{
					result.put("errmsg", ResUtil.getString("exmobi_res_msg_netconnectfail", AppContext.getContext()));
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			String str = "";
			if (result != null)
			{
				str = result.toString();
			}
			else
			{
				str = "";
			}
			// result is always set by this point, so str is not empty. The reply is wrapped as a
			// NativeJson and passed as the single argument, and exceptions thrown by the script
			// callback are only logged.
			if (str != null && str.length() > 0)
			{
				NativeJson array = new NativeJson(str);
				try
				{
					if (fun != null)
					{
						fun.call(new Object[] { array });
					}
				}
				catch (Exception e)
				{
					LogUtil.error(e.getMessage());
				}
			}
		}
	};
	public JSWeixinUtil()
	{
		
	}
	/**
	 * Binds the window only; unlike the one-argument constructor it neither reads the config nor
	 * initializes the engine.
	 */
	public JSWeixinUtil(JSWindowValue window,Object value[])
	{
		this.glob_ = window;
	}
	public JSWeixinUtil(JSWindowValue window)
	{
		this.glob_ = window;
		// Prefers the page's own context and falls back to the application context when the page
		// or its context is missing.
		Context context = null; 
		if(glob_.page_ != null && glob_.page_.context != null){
			context = glob_.page_.context;
		}
		else
		{
			context = AppContext.getContext();
		}
		
		initWeiXinUtil(window,context);
		
	}
	/**
	 * A config value replaces each of the three statics only when it is non-null and non-empty, so
	 * an earlier value survives a config that lacks it. The engine is then registered with the
	 * resulting APPID.
	 */
	public static void initWeiXinUtil(JSWindowValue window, Context context){
		
		if(AppConfig.getConfig() != null && AppConfig.getConfig().weixinAppId != null && AppConfig.getConfig().weixinAppId.length() > 0){
			APPID = AppConfig.getConfig().weixinAppId;
		}
		if(AppConfig.getConfig() != null && AppConfig.getConfig().weixinAppSecret != null && AppConfig.getConfig().weixinAppSecret.length() > 0){
			AppSecret = AppConfig.getConfig().weixinAppSecret;
		}
		if(AppConfig.getConfig() != null && AppConfig.getConfig().weixinPartnerId != null && AppConfig.getConfig().weixinPartnerId.length() > 0){
			PARTNERID = AppConfig.getConfig().weixinPartnerId;
		}
		ExmobiSdkWeixinEngine.init(window,APPID,context);
		
		
	}
	/**
	 * Acts only when called with exactly two arguments, params and callback; any other count does
	 * nothing and leaves the stored callback unchanged. The callback is stored even when no
	 * request is sent because params are empty, unparseable or lack code.
	 */
	public void jsFunction_getAccessToken(Object object[])
	{
		if (object != null)
		{
			switch (object.length)
			{
				case 2:
				{
					JSONObject param = null;
					String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
					if (paramStr != null && paramStr.length() > 0)
					{
						try
						{
							param = new JSONObject(paramStr);
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						if (param != null)
						{
							String code = "";
							try
							{
								code = param.getString("code");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
							if (code != null && code.length() > 0)
							{
								// Only the code is URL-encoded, while APPID and AppSecret are
								// inserted as they are; for example, code "a b" becomes
								// code=a%20b.
								String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+APPID+"&secret="+AppSecret+"&code="+Uri.encode(code)+"&grant_type=authorization_code";
								RequestMessage msg = new RequestMessage(601);
								msg.url = url;
								ActionManager.getInstance().execute(3, msg, AppContext.getContext());
							}
						}
					}
					getAccessTokenCallBackFun = JSUtil.getParamFunction(object, 1);
					break;
				}
			}
		}
	}
	/**
	 * Uses the same two-argument contract as jsFunction_getAccessToken. The request goes out
	 * whenever params parse, and a missing access_token or openid is sent as an empty string.
	 */
	public void jsFunction_authAccessToken(Object object[])
	{
		if (object != null)
		{
			switch (object.length)
			{
				case 2:
				{
					JSONObject param = null;
					String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
					if (paramStr != null && paramStr.length() > 0)
					{
						try
						{
							param = new JSONObject(paramStr);
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						if (param != null)
						{
							String access_token = "";
							String openid = "";
							try
							{
								access_token = param.getString("access_token");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
							
							try
							{
								openid = param.getString("openid");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
							String url = "https://api.weixin.qq.com/sns/auth?access_token="+Uri.encode(access_token)+"&openid="+Uri.encode(openid);
							RequestMessage msg = new RequestMessage(602);
							msg.url = url;
							ActionManager.getInstance().execute(3, msg, AppContext.getContext());
						}
					}
					authAccessTokenCallBackFun = JSUtil.getParamFunction(object, 1);
					break;
				}
			}
		}
	}
	/**
	 * Unlike the other request methods, it does not check for empty params before parsing, and a
	 * JSONException is only logged before the callback is stored. The refresh URL carries APPID
	 * and refresh_token but no secret.
	 */
	public void jsFunction_refreshAccessToken(Object object[])
	{
		if (object != null)
		{
			switch (object.length)
			{
				case 2:
				{
					JSONObject param = null;
					String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
					try
					{
						param = new JSONObject(paramStr);
					}
					catch (JSONException e)
					{
						LogUtil.error(e.getMessage());
					}
					if (param != null)
					{
						String refresh_token = "";
						try
						{
							refresh_token = param.getString("refresh_token");
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+APPID+"&grant_type=refresh_token&refresh_token="+Uri.encode(refresh_token);
						RequestMessage msg = new RequestMessage(603);
						msg.url = url;
						ActionManager.getInstance().execute(3, msg, AppContext.getContext());
					}
					refreshAccessTokenCallBackFun = JSUtil.getParamFunction(object, 1);
					break;
				}
			}
		}
	}
	/**
	 * Mirrors jsFunction_authAccessToken, but the request is tagged 604 and answered through
	 * getUserInfoCallBackFun.
	 */
	public void jsFunction_getUserInfo(Object object[])
	{
		if (object != null)
		{
			switch (object.length)
			{
				case 2:
				{
					JSONObject param = null;
					String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
					if (paramStr != null && paramStr.length() > 0)
					{
						try
						{
							param = new JSONObject(paramStr);
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						if (param != null)
						{
							String access_token = "";
							String openid = "";
							try
							{
								access_token = param.getString("access_token");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
							
							try
							{
								openid = param.getString("openid");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
							String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+Uri.encode(access_token)+"&openid="+Uri.encode(openid);
							RequestMessage msg = new RequestMessage(604);
							msg.url = url;
							ActionManager.getInstance().execute(3, msg, AppContext.getContext());
						}
					}
					getUserInfoCallBackFun = JSUtil.getParamFunction(object, 1);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Needs exactly two arguments and non-empty params, and scope and state default to empty
	 * strings when absent. The callback is not stored here; it goes straight to the engine with
	 * them.
	 */
	public void jsFunction_getAuthCode(Object object[])
	{
		if (object != null)
		{
			switch (object.length)
			{
				case 2:
				{
					JSONObject param = null;
					String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
					if (paramStr != null && paramStr.length() > 0)
					{
						try
						{
							param = new JSONObject(paramStr);
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						String scope = "";
						try
						{
							scope = param.getString("scope");
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						String state = "";
						try
						{
							state = param.getString("state");
						}
						catch (JSONException e)
						{
							LogUtil.error(e.getMessage());
						}
						ExmobiSdkWeixinEngine.getAuthCode(scope, state, JSUtil.getParamFunction(object, 1));
					}
					break;
				}
			}
		}
	}
	// 分享文本
	public void jsFunction_shareText(Object object[])
	{
		// sendType is set to 0 even when the call then sends nothing, as with a wrong argument
		// count or empty text.
		if (object != null && object.length > 0)
		{
			sendType = 0;
			if (object != null)
			{
				switch (object.length)
				{
					case 2:
					{
						JSONObject param = null;
						String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
						if (paramStr != null && paramStr.length() > 0)
						{
							try
							{
								param = new JSONObject(paramStr);
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
						}
						// 分享类型
						String type = "session";
						// type keeps "session" when params are missing, unparseable or lack a type
						// key.
						if (param != null)
						{
							try
							{
								type = param.getString("type");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
						}
						// 分享内容
						String text = "";
						if (param != null)
						{
							try
							{
								text = param.getString("text");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
						}
						// Stored before the empty-text check, so empty text leaves a callback
						// registered with nothing sent.
						onTextcallback = JSUtil.getParamFunction(object, 1);
						if (text == null || text.length() == 0)
						{
							return;
						}
						// Only the exact string "timeline" selects 1, and "session" or any other
						// value selects 0. The instance itself goes to the engine after sendType
						// and onTextcallback are set.
						int select = 0;

						if (type != null && type.equals("timeline"))
						{
							select = 1;
						}

						//发送数据
						ExmobiSdkWeixinEngine.sendText(text, select,null,this,null);

						
						break;
					}
				}
			}
		}
	}
	// 分享图片
	public void jsFunction_shareImage(Object object[])
	{
		if (object != null && object.length > 0)
		{
			// 影像分享
			sendType = 1;
			if (object != null)
			{
				switch (object.length)
				{
					case 2:
					{
						JSONObject param = null;
						String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
						if (paramStr != null && paramStr.length() > 0)
						{
							try
							{
								param = new JSONObject(paramStr);
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
						}
						// 分享类型
						String type = "session";
						if (param != null)
						{
							try
							{
								type = param.getString("type");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
						}
						// 分享图片路径
						String imgPath = "";
						if (param != null)
						{
							try
							{
								imgPath = param.getString("imgPath");
							}
							catch (JSONException e)
							{
								LogUtil.error(e.getMessage());
							}
						}
						// As in shareText, the callback is set before the empty-path check.
						onimagecallback = JSUtil.getParamFunction(object, 1);
						if (imgPath == null || imgPath.length() == 0)
						{
							return;
						}
						String imageUrl = "";
						// Relative image paths are resolved against the page's basePath; without a
						// page or page context the base passed to getFullPath is empty.
						if(glob_.page_ != null && glob_.page_.context != null){
							imageUrl = glob_.page_.basePath;
						}
						String fullPath = CommonUtils.getFullPath(imageUrl,
								imgPath, "");
						int select = 0;

						if (type != null && type.equals("timeline"))
						{
							select = 1;
						}
						
						//发送数据
						ExmobiSdkWeixinEngine.sendImage(fullPath, select,null,this,null);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 分享图文
	 * 
	 * @param object
	 */
	public void jsFunction_shareNews(Object object[])
	{
		if (object != null && object.length > 0)
		{
			// sendType becomes 2 before validation, so it stays 2 even when empty or invalid
			// params end the call early.
			sendType = 2;
			JSONObject param = null;
			String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
			if (paramStr == null || paramStr.length() <= 0)
			{
				return;
			}
			try
			{
				param = new JSONObject(paramStr);
			}
			catch (JSONException e)
			{
				LogUtil.error(e.getMessage());
				return;
			}
			// 分享类型
			String type = "session";
			try
			{
				if (param != null)
				{
					try
					{
						type = param.getString("type");
					}
					catch (JSONException e)
					{
						LogUtil.error(e.getMessage());
					}
				}
				// Only type is read here; sendWebPage receives the raw params string rather than
				// the parsed object.
				webPageCallback = JSUtil.getParamFunction(object, 1);
			}
			catch (Exception e)
			{
				LogUtil.error(e.getMessage());
				return;
			}
			// selectIndex follows the same rule as select in the other share methods: only
			// "timeline" gives 1.
			int selectIndex = 0;

			if (type != null && type.equals("timeline"))
			{
				selectIndex = 1;
			}
			
			//发送消息
			ExmobiSdkWeixinEngine.sendWebPage(paramStr, selectIndex,null,this,null);
		}
	}
	
	/**
	 * This method and jsFunction_isSupportPay delegate straight to the engine and ignore their
	 * arguments.
	 */
	public boolean jsFunction_isWeixinInstalled(Object []object)
	{		
		return ExmobiSdkWeixinEngine.isWeixinInstalled();
	}
	public boolean jsFunction_isSupportPay(Object object[])
	{
		return ExmobiSdkWeixinEngine.isSupportPay();
	}
	
	/**
	 * 微信支付
	 * 
	 * @param object
	 */
	public void jsFunction_payOrder(Object object[])
	{
		// Returns without calling any callback when params are absent, empty or not valid JSON.
		if (object == null || object.length <= 0)
		{
			return;
		}
		String paramStr = org.mozilla.javascript.Context.jsonToString(object[0]);
		if (paramStr == null || paramStr.length() <= 0)
		{
			return;
		}
		JSONObject json_param = null; 
		try
		{
			json_param = new JSONObject(paramStr);
		}
		catch (JSONException e2)
		{
			LogUtil.error(e2.getMessage());
			return;
		}
		// appId, appSecret and partnerId fall back to the configured statics, and the other fields
		// fall back to empty strings. Each key is read on its own, so one missing key does not
		// block the rest.
		String appId = APPID;
		String appSecret = AppSecret;
		String partnerId = PARTNERID;
		String orderId= "";
		String nonceStr = "";
		String timestamp = "";
		String packageValue = "";
		String sign = "";
		try
		{
			if(json_param != null){
				try
				{
					appId = json_param.getString("appId");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			
			if(json_param != null){
				try
				{
					appSecret = json_param.getString("appSecret");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			if(json_param != null){
				try
				{
					partnerId = json_param.getString("partnerId");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			if(json_param != null){
				try
				{
					orderId = json_param.getString("orderId");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			if(json_param != null){
				try
				{
					nonceStr = json_param.getString("nonceStr");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			if(json_param != null){
				try
				{
					timestamp = json_param.getString("timestamp");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			if(json_param != null){
				try
				{
					packageValue = json_param.getString("package");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			if(json_param != null){
				try
				{
					sign = json_param.getString("sign");
				}
				catch (JSONException e)
				{
					LogUtil.error(e.getMessage());
				}
			}
			// initWeiXinUtil reads the same config again, so APPID does not become the appId
			// passed in; the SDK is then registered again with the passed appId.
			if(appId != null && appId.length() > 0 && !appId.equals(APPID)){
				
				//进行两次认证
				Context context = null; 
				// Uses the same context choice as the one-argument constructor.
				if(glob_.page_ != null && glob_.page_.context != null){
					context = glob_.page_.context;
				}
				else
				{
					context = AppContext.getContext();
				}
				initWeiXinUtil(glob_,context);
				ExmobiSdkWeixinEngine.init(glob_,appId,context);
		
			}
			// Runs whether or not the appId differed; the callback goes straight to the engine and
			// is not kept on this object.
			ExmobiSdkWeixinEngine.sendPayReq(appId, partnerId, orderId, nonceStr, timestamp, packageValue, sign, JSUtil.getParamFunction(object, 1));	
		}
		catch (Exception e)
		{			
			// Any runtime failure, including one thrown from the engine calls, is only logged.
			LogUtil.error(e.getMessage());
			
		}
	}
	
	
	// 微信回到应用后的回调
	public int sendType = -1;
	/**
	 * These are per-instance share callbacks, one for each share kind, set by the share methods.
	 * sendType above records which kind was sent last: -1 for none yet, 0 text, 1 image, 2 news.
	 */
	public Function onTextcallback = null;
	public Function onimagecallback = null;
	public Function webPageCallback = null;	
	
	@Override
	public String getClassName()
    {
          return "JSWeixinUtil";
    }
	
	@Override
	public void onDestroy()// when exit
	{
		super.onDestroy();
		unRegisterApp();
		
		getAccessTokenCallBackFun = null;
		authAccessTokenCallBackFun = null;
		refreshAccessTokenCallBackFun = null;
		getUserInfoCallBackFun = null;
	}
	public void unRegisterApp()
	{
		ExmobiSdkWeixinEngine.unRegisterApp();
	}
}
