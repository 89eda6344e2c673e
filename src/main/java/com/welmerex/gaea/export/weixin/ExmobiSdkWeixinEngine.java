/*
 * Every request shares the one static API object created by init. Until init has run, each request
 * fails at once and its callback, if any, gets the failure JSON. Share calls build a media message
 * and wrap it with a scene and a transaction tag, then go through the same send path as sign-in
 * and payment.
 */
package com.welmerex.gaea.export.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmerex.gaea.client.html.js.JSWeixinUtil;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.util.Logger;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Sends the page scripts' WeChat requests (sign-in code, shares, payment) through the WeChat
 * SDK. A request WeChat does not take (not installed, not registered) is answered at once with
 * {errCode: ERR_SENT_FAILED}; the others are answered by WeChat when it returns to the app.
 */
public class ExmobiSdkWeixinEngine {
	private static IWXAPI api;

	public static void init(JSWindowValue window, String appId, Context context) {
		// Replaces any earlier API object, and registerApp is called right away so later requests
		// go out under this app id.
		api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}

	public static boolean isWeixinInstalled() {
		return api != null && api.isWXAppInstalled();
	}

	public static boolean isSupportPay() {
		// True only when WeChat is installed and reports an API level at or above the SDK's
		// payment constant.
		return isWeixinInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	public static void getAuthCode(String scope, String state, Function callback) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		send(req, callback);
	}

	/** scene 0 = chat session, 1 = timeline. */
	public static void sendText(String text, int scene, String transaction, JSWeixinUtil owner, Function callback) {
		WXTextObject object = new WXTextObject();
		object.text = text;
		WXMediaMessage msg = new WXMediaMessage(object);
		msg.description = text;
		// The text doubles as the description. An explicit callback wins over the owner's stored
		// text callback.
		share(msg, scene, "text", callback != null ? callback : owner.onTextcallback);
	}

	public static void sendImage(String path, int scene, String transaction, JSWeixinUtil owner, Function callback) {
		WXImageObject object = new WXImageObject();
		object.setImagePath(path);
		share(new WXMediaMessage(object), scene, "img", callback != null ? callback : owner.onimagecallback);
	}

	/** json: {url, title, description}. */
	public static void sendWebPage(String json, int scene, String transaction, JSWeixinUtil owner, Function callback) {
		JSONObject param;
		try {
			// Malformed JSON is logged and the share dropped; no callback is called in that case.
			param = new JSONObject(json);
		} catch (Exception e) {
			Logger.error("ExmobiSdkWeixinEngine", e.getMessage());
			return;
		}
		WXWebpageObject object = new WXWebpageObject();
		// Missing keys become empty strings.
		object.webpageUrl = param.optString("url");
		WXMediaMessage msg = new WXMediaMessage(object);
		msg.title = param.optString("title");
		msg.description = param.optString("description");
		share(msg, scene, "webpage", callback != null ? callback : owner.webPageCallback);
	}

	public static void sendPayReq(String appId, String partnerId, String orderId, String nonceStr, String timestamp,
			String packageValue, String sign, Function callback) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = orderId;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		send(req, callback);
	}

	public static void unRegisterApp() {
		if (api != null)
			api.unregisterApp();
	}

	private static void share(WXMediaMessage msg, int scene, String kind, Function callback) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = kind + System.currentTimeMillis();
		req.message = msg;
		// Scene 1 goes to the timeline; any other value, not only 0, goes to a chat session.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		send(req, callback);
	}

	private static void send(BaseReq req, Function callback) {
		// Short-circuit order: with no API object or no WeChat app, sendReq is never called. A
		// false return from sendReq also counts as failure.
		boolean sent = api != null && api.isWXAppInstalled() && api.sendReq(req);
		// A successful hand-off calls nothing here; the answer comes later through WeChat's
		// response path.
		if (!sent && callback != null)
			callback.call(new Object[] { new NativeJson("{\"errCode\":" + BaseResp.ErrCode.ERR_SENT_FAILED + "}") });
	}
}
