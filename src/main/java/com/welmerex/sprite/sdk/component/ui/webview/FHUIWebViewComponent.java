/*
 * Script-side object of a webview element; each method reaches the FHWebView through the element's
 * view, and only executeScript reads its params array.
 */
package com.welmerex.sprite.sdk.component.ui.webview;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * webview 元素的脚本对象: hands executeScript, back, canBack, forward, canForward and clearCache
 * to the element's FHWebView.
 */
public class FHUIWebViewComponent extends FHUIComponent {

	public FHUIWebViewComponent(FHJScriptInstance scriptInstance, FHDomObject domObject) {
		super(scriptInstance, domObject);
	}

	/**
	 * Requires the element's view to exist and to be an FHUIWebView; before createView the view is
	 * null and the call throws NullPointerException.
	 */
	private FHWebView webView() {
		return ((FHUIWebView) domObject.view).webView;
	}

	@JavaScriptMethod(jsFunctionName = "executeScript")
	public void executeScript(String[] params) {
		// Only the first script parameter is used, as the script text.
		webView().executeScript(getParamString(params, 0));
	}

	@JavaScriptMethod(jsFunctionName = "back")
	public void back(String[] params) {
		webView().back();
	}

	@JavaScriptMethod(jsFunctionName = "canBack")
	public boolean canBack(String[] params) {
		return webView().canBack();
	}

	@JavaScriptMethod(jsFunctionName = "forward")
	public void forward(String[] params) {
		webView().forward();
	}

	@JavaScriptMethod(jsFunctionName = "canForward")
	public boolean canForward(String[] params) {
		return webView().canForward();
	}

	@JavaScriptMethod(jsFunctionName = "clearCache")
	public void clearCache(String[] params) {
		webView().clearCache();
	}
}
