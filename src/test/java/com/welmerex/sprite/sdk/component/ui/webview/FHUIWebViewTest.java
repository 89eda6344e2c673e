/*
 * Opens pages holding a webview through openScreen and drives the web view through Robolectric's
 * shadow. It reads the last loaded URL and the last evaluated script, fires progress and SSL
 * callbacks on the clients, pushes history entries, and calls the "com" JavaScript interface the
 * way a web page would. The page script's state is read back with js. The tests check that
 * attributes set in markup, and later through setAttr, take effect. They also check that a bridge
 * call made from another thread changes both the script's element and the native text.
 */
package com.welmerex.sprite.sdk.component.ui.webview;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.ProgressBar;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page with a &lt;webview&gt; loads the web page its url names; the web page's script reaches the
 * page's elements through com.require / com.callBridge (sprite://invoke), and its load reaches the
 * page script as "loaded". The page script runs script in the web view and moves in its history;
 * attributes set its zoom, SSL check and progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class FHUIWebViewTest extends SpriteAppCase {

	/** what the web page's script require('Window').getElement('title').setText('From web') sends */
	private static final String WEB_SCRIPT = "require('Window').getElement('title').setText('From web');";

	/**
	 * Looks up a public method of that name taking one String on the interface object, invokes it
	 * with arg and returns its String result.
	 */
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
		// Progress 100 counts as a finished load and fires "loaded" once.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(1, ((Number) js(page.jsEngine, "loaded")).intValue());

		// the web page's script, on the web view's bridge thread as a WebView runs it
		final Object com = shadowOf(web).getJavascriptInterface("com");
		// Replays WEB_SCRIPT by hand: require's answer holds the Window object's id in its digits,
		// getElement's answer names the title object, and setText is invoked on that object; each
		// args value is a URL-encoded JSON array.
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
		// Waiting with idleUntil rather than join keeps the main looper running while the bridge
		// thread works.
		FHSpriteUtilTest.idleUntil(() -> !bridge.isAlive());
		assertEquals("From web", js(page.jsEngine, "Window.getElement('title').getText()"));
		// The new text shows both to the page script and in the native view.
		assertEquals("From web", FHSpriteUtilTest.findText(activity.mRootView.getNativeView()).getText().toString());
	}

	/** The web view of a page whose webview "web" has these attributes and loads res:web/one.html. */
	private FHWebView openWebView(String attributes) throws Exception {
		FHBaseActivity activity = openScreen(tmp, "web.uixml", "<page><ui><webview id=\"web\" url=\"res:web/one.html\""
				+ attributes + " style=\"flex: 1\"/></ui></page>", "web/one.html", "<html></html>");
		return ((FHUIWebView) activity.mRootView.pageInstance.getElement("web").view).webView;
	}

	@Test
	public void pageScriptRunsScriptInItsWebViewGoesBackAndForwardAndSettingsTakeEffect() throws Exception {
		// progressBar and zoom are set in markup here; the last test sets such attributes from
		// script instead.
		FHWebView web = openWebView(" progressBar=\"false\" zoom=\"true\"");
		FHJScriptInstance page = web.mJSEngine;
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		// Child 0 of the web view is the progress bar; with progressBar false it stays hidden even
		// halfway through a load.
		assertEquals(View.GONE, web.getChildAt(0).getVisibility());
		assertTrue(web.getSettings().supportZoom());
		assertTrue(web.getSettings().getBuiltInZoomControls());

		js(page, "var web = Window.getElement('web'); web.executeScript('document.title = 1');");
		// executeScript passes its text to the web view unchanged.
		assertEquals("document.title = 1", shadowOf(web).getLastEvaluatedJavascript());
		// the web view's history after the web page opened a link
		shadowOf(web).pushEntryToHistory("file:///one.html");
		shadowOf(web).pushEntryToHistory("file:///two.html");
		// With two entries and the current one last, back is possible and forward is not; back and
		// then forward move between them.
		assertEquals(true, js(page, "web.canBack() && !web.canForward()"));
		js(page, "web.back()");
		assertEquals("file:///one.html", web.getUrl());
		assertEquals(true, js(page, "web.canForward()"));
		js(page, "web.forward()");
		assertEquals("file:///two.html", web.getUrl());
	}

	@Test
	public void sslAndProgressBarAttributesDecideSslErrorsAndTheBarAlsoWhenSetFromScript() throws Exception {
		FHWebView web = openWebView("");
		FHJScriptInstance page = web.mJSEngine;
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		final StringBuilder ssl = new StringBuilder();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				ssl.append("proceed ");
			}

			@Override
			public void cancel() {
				ssl.append("cancel ");
			}
		};
		// With default attributes the SSL error is cancelled, and the bar shows the progress of
		// 50.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(50, bar.getProgress());

		js(page, "var web = Window.getElement('web'); web.setAttr('ssl', 'false'); web.setAttr('progressBar', 'false');"
				+ " web.setAttr('progressColor', '#ff0000');");
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
		// The first error is cancelled under the default; the second proceeds after ssl was set to
		// false, giving "cancel proceed ".
		assertEquals("cancel proceed ", ssl.toString());
		assertEquals(View.GONE, bar.getVisibility());
		Drawable progress = ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
		// progressColor tints the progress layer with SRC_OVER, so #ff0000 becomes a red color
		// filter.
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_OVER), progress.getColorFilter());
	}
}
