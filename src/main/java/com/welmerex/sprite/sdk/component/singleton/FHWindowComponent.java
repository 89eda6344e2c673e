/*
 * Turns script calls on Window into operations on the script's own FHPageInstance. open and close
 * look up the page's application by app id and give an FHOpenInfo or FHCloseInfo to that
 * application's page manager; if no application is found, nothing happens. getElement and
 * getElements find nodes in the page's ui tree and wrap each one as a script UI component through
 * the script instance.
 */
package com.welmerex.sprite.sdk.component.singleton;

import com.welmerex.sprite.sdk.animation.FHPageAnimation;
import com.welmerex.sprite.sdk.animation.FHPageAnimationType;
import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.unity.FHCloseInfo;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHEnumUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Script "Window": the page itself. Opens and closes pages, finds the page's elements, and
 * carries the page events (loaded, resume, pause, destroy, result, animator,
 * keyboardwillshow/hide) to handlers set with Window.on.
 */
public class FHWindowComponent extends FHSingletonComponent {

	public FHWindowComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
	}

	/**
	 * open({url, target: "_self"|"_blank", statusBar, statusBarColor, statusBarStyle: "light",
	 * orientation, openAnimation, closeAnimation, resizeMode: "resize"}) or open(url). A
	 * relative url is taken against the page's folder.
	 */
	@JavaScriptMethod(jsFunctionName = "open")
	public void open(String[] params) {
		// A first argument that parses as a JSON object is taken as the options; anything else,
		// including malformed JSON, is used directly as the url.
		JSONObject json = getParamJson(params, 0);
		String url = json == null ? getParamString(params, 0) : FHJsonUtil.getString(json, "url");
		// No url means no page change and no error reported to the script.
		if (url == null || url.length() == 0) {
			return;
		}
		FHPageInstance page = scriptInstance.pageInstance;
		String appId = page.getAppID();
		FHOpenInfo info = new FHOpenInfo();
		info.url = FHFileUtil.getFilePathByBaseDir(url, page.mCurrentDirPath, appId, scriptInstance.context);
		info.mAppid = appId;
		// Without an options object, every field except url and app id keeps its FHOpenInfo
		// default.
		if (json != null) {
			info.target = FHEnumUtil.convertToTarget(FHJsonUtil.getString(json, "target"));
			info.statusBar = FHEnumUtil.convertToStatusBar(FHJsonUtil.getString(json, "statusBar"));
			String color = FHJsonUtil.getString(json, "statusBarColor");
			// An empty or missing colour leaves statusBarColor untouched; otherwise parseColor is
			// given 0 as its fallback.
			if (color != null && color.length() > 0) {
				info.statusBarColor = FHCssUtil.parseColor(color, 0);
			}
			info.statusBarForegroundColor = FHJsonUtil.getString(json, "statusBarStyle");
			info.orientation = FHJsonUtil.getString(json, "orientation");
			info.openAnimation = animation(FHJsonUtil.getString(json, "openAnimation"));
			info.closeAnimation = animation(FHJsonUtil.getString(json, "closeAnimation"));
			// Only "resize", in any case, changes the mode; any other value, or none, leaves the
			// default.
			if ("resize".equalsIgnoreCase(FHJsonUtil.getString(json, "resizeMode"))) {
				info.softInputMode = FHWindowSoftInputMode.adjustResize;
			}
		}
		FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(scriptInstance.context, appId);
		if (appInfo != null) {
			appInfo.getFHPageManager().openPage(info);
		}
	}

	private static FHPageAnimationType animation(String name) {
		FHPageAnimationType type = FHPageAnimation.convertToPageAnimation(name);
		// Unknown or missing animation names become none, so FHOpenInfo never gets a null
		// animation from here.
		return type == null ? FHPageAnimationType.none : type;
	}

	/**
	 * close() or close(data): closes this page; data goes to the page under it as its "result"
	 * event.
	 */
	@JavaScriptMethod(jsFunctionName = "close")
	public void close(String[] params) {
		FHPageInstance page = scriptInstance.pageInstance;
		FHApplicationInfo appInfo = FHApplicationInfoManager.getInstance().getApplicationInfoByAppId(scriptInstance.context, page.getAppID());
		if (appInfo == null || page.activity == null) {
			return;
		}
		FHCloseInfo closeInfo = null;
		// Any non-null first argument becomes the result; it is decoded like fire arguments, so
		// JSON text reaches the lower page as an object and other text as a string, and further
		// arguments are ignored.
		if (params != null && params.length > 0 && params[0] != null) {
			closeInfo = new FHCloseInfo(getParamArray(params, 0)[0].value);
		}
		appInfo.getFHPageManager().closePage(page, closeInfo);
	}

	@JavaScriptMethod(jsFunctionName = "getElement")
	public JavaScriptObject getElement(String[] params) {
		String id = getParamString(params, 0);
		FHPageInstance page = scriptInstance.pageInstance;
		if (id == null || page.uiDom == null) {
			return null;
		}
		return scriptInstance.newUIComponent(page.getElement(id));
	}

	@JavaScriptMethod(jsFunctionName = "getElements")
	public JavaScriptObject[] getElements(String[] params) {
		String rule = getParamString(params, 0);
		FHPageInstance page = scriptInstance.pageInstance;
		if (rule == null || page.uiDom == null) {
			// An empty array, never null, so script can loop over the result without a check.
			return new JavaScriptObject[0];
		}
		// The rule text goes to the page unchanged; FHPageInstance.getElements decides its syntax.
		List<FHDomObject> doms = page.getElements(rule);
		JavaScriptObject[] objs = new JavaScriptObject[doms.size()];
		// The wrappers keep the order of the page's matches.
		for (int i = 0; i < objs.length; i++) {
			objs[i] = scriptInstance.newUIComponent(doms.get(i));
		}
		return objs;
	}
}
