package com.welmerex.sprite.sdk.component.ui.webview;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.engine.FHPageInstance;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page with a &lt;webview&gt; loads the web page its url names; the web page's script reaches the
 * page's elements through com.require / com.callBridge (sprite://invoke), and its load reaches the
 * page script as "loaded".
 */
@RunWith(RobolectricTestRunner.class)
public class FHUIWebViewTest extends SpriteAppCase {

	/** what the web page's script require('Window').getElement('title').setText('From web') sends */
	private static final String WEB_SCRIPT = "require('Window').getElement('title').setText('From web');";

	private static String call(Object com, String method, String arg) throws Exception {
		Method m = com.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		return (String) m.invoke(com, arg);
	}

	@Test
	public void webPageLoadsAndItsScriptChangesThePage() throws Exception {
		FHBaseActivity activity = openScreen(tmp, "web.uixml", "<page><ui><box style=\"flex: 1\"><text id=\"title\">Before</text>"
				+ "<webview id=\"web\" url=\"res:web/index.html\" bridge=\"true\" style=\"flex: 1\"/></box></ui><script>"
				+ "var loaded = 0; Window.getElement('web').on('loaded', function () { loaded++; });</script></page>",
				"web/index.html", "<html><body><script>" + WEB_SCRIPT + "</script></body></html>");
		FHPageInstance page = activity.mRootView.pageInstance;
		FHWebView web = ((FHUIWebView) page.getElement("web").view).webView;

		assertEquals("file://" + new File(tmp.getRoot(), "demo/web/index.html"), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(1, ((Number) js(page.jsEngine, "loaded")).intValue());

		// the web page's script, on the web view's bridge thread as a WebView runs it
		final Object com = shadowOf(web).getJavascriptInterface("com");
		Thread bridge = new Thread(() -> {
			try {
				String window = call(com, "require", "Window");
				String id = window.replaceAll("\\D", "");
				String title = call(com, "callBridge", "sprite://invoke?objectId=" + id + "&method=getElement&args="
						+ URLEncoder.encode("[\"title\"]", "UTF-8"));
				call(com, "callBridge", "sprite://invoke?objectId=" + title.substring(14) + "&method=setText&args="
						+ URLEncoder.encode("[\"From web\"]", "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		bridge.start();
		FHSpriteUtilTest.idleUntil(() -> !bridge.isAlive());
		assertEquals("From web", js(page.jsEngine, "Window.getElement('title').getText()"));
		assertEquals("From web", FHSpriteUtilTest.findText(activity.mRootView.getNativeView()).getText().toString());
	}
}
