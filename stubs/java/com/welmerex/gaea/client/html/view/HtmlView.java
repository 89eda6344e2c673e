// Stand-in for the gaea engine's generic element view, and the web view record it sends to the
// window.
package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.CommonUtils;

import com.welmerex.gaea.client.html.model.ViewContext;

public class HtmlView extends BaseView {

	public static class WebViewInfo {
		public WebView webView;
		public String fullUrl;
		public boolean isLocalFile;
		public int viewId;
	}

	public HtmlView(ViewContext context) {
		super(context);
	}

	private String value = "";
	/** request code of the activity the element's plug-in last started */
	public int requestCode;

	/** A path named by the element, resolved against its page (CommonUtils.resolvePath). */
	public String resolvePath(String path) {
		HtmlPage page = getPage();
		return page == null ? path : CommonUtils.resolvePath(page.appId, path, page.pageAppId, page.pageUrl);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
