package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.core.engine.PaintOptions;
import com.welmerex.gaea.client.html.PageStorage;
import com.welmerex.gaea.client.html.js.JSWebviewViewValue;
import com.welmerex.gaea.client.html.model.ViewContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExmobiWebViewTest {
	GaeaPageFixture fx;
	HttpServer server;

	@Before
	public void setUp() {
		fx = new GaeaPageFixture();
		AppContext.getPopupWebViews().clear();
		AppContext.getPopupLayouts().clear();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	private ExmobiWebView open(ViewContext vc) {
		ExmobiWebView v = new ExmobiWebView(vc);
		v.initView(fx.scroll, fx.activity);
		GaeaPageFixture.idle();
		return v;
	}

	@Test
	public void loadsUrlAttributeAndInlineHtml() throws Exception {
		File page = new File(fx.activity.getFilesDir(), "index.html");
		Files.write(page.toPath(), "<p>hi</p>".getBytes("UTF-8"));
		ViewContext vc = fx.element();
		vc.attributes.set(288, page.getAbsolutePath());
		ExmobiWebView v = open(vc);
		ShadowWebView sw = shadowOf(v.webView);
		assertEquals("file://" + page.getAbsolutePath(), sw.getLastLoadedUrl());

		ViewContext inline = fx.element();
		ViewContext content = fx.element();
		content.attributes.set(201, "<b>inline</b>");
		inline.children.add(content);
		ExmobiWebView w = open(inline);
		w.paint(null, new Rectangle(0, 0, 480, 800), fx.activity, new PaintOptions());
		assertEquals("<b>inline</b>", shadowOf(w.webView).getLastLoadDataWithBaseURL().data);
		// the engine places the web view in the page's screen layout
		assertSame(fx.activity.getScreenView(), w.webView.getParent());
	}

	@Test
	public void bridgesReachStorageScriptAndLog() {
		ViewContext vc = fx.element();
		vc.attributes.set(869, "onSigned");
		ExmobiWebView v = open(vc);
		ShadowWebView sw = shadowOf(v.webView);

		StorageJsBridge cache = (StorageJsBridge) sw.getJavascriptInterface("adapterCache");
		assertTrue(cache.set("user", "alice"));
		assertEquals("alice", cache.get("user"));
		assertEquals("alice", new PageStorage(fx.activity, "demo").get("user"));
		assertTrue(cache.remove("user"));
		assertNull(cache.get("user"));

		final AtomicReference<Object[]> called = new AtomicReference<Object[]>();
		fx.script.defineFunction("refreshList", args -> {
			called.set(args);
			return null;
		});
		((ScriptJsBridge) sw.getJavascriptInterface("nativePage")).executeScript("refreshList");
		GaeaPageFixture.idle();
		assertNotNull(called.get());

		fx.script.defineFunction("onSigned", args -> {
			called.set(args);
			return null;
		});
		((SignedDataBridge) sw.getJavascriptInterface("CSII")).NativeCall_CallHKBCITY("data", "sig", null, null);
		assertEquals("{\"plain\":\"data\",\"sign\":\"sig\"}", Context.jsonToString(called.get()[0]));

		((LogJsInterface) sw.getJavascriptInterface("Log")).i("page", "hello from page");
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gaea"))
			logged |= item.msg.contains("hello from page");
		assertTrue(logged);
	}

	@Test
	public void nativeBridgeCallIsAnsweredWithinItsWait() throws Exception {
		final ExmobiWebView v = open(fx.element());
		fx.script.defineFunction("getUser", args -> {
			((ExmobiWebView) ((JSWebviewViewValue) args[0]).getView()).onBridgeReturn((Long) args[1], "user:" + args[2]);
			return null;
		});
		final SyncCallJsBridge bridge = (SyncCallJsBridge) shadowOf(v.webView).getJavascriptInterface("NativeBridge");
		final AtomicReference<String> answer = new AtomicReference<String>();
		Thread caller = new Thread(() -> answer.set(bridge.callRetStr("getUser", 7L, "42", null, null, null, null, null, null)));
		caller.start();
		while (caller.isAlive()) {
			GaeaPageFixture.idle();
			caller.join(20);
		}
		assertEquals("user:42", answer.get());
		assertTrue(v.syncCallbacks.isEmpty());
	}

	@Test
	public void nativeBridgeCallWithoutAnswerReturnsNull() throws Exception {
		ExmobiWebView v = open(fx.element());
		final SyncCallJsBridge bridge = (SyncCallJsBridge) shadowOf(v.webView).getJavascriptInterface("NativeBridge");
		final AtomicReference<String> answer = new AtomicReference<String>("unset");
		Thread caller = new Thread(() -> answer.set(bridge.callRetStr("noSuchFunction", 8L, null, null, null, null, null, null, null)));
		caller.start();
		while (caller.isAlive()) {
			GaeaPageFixture.idle();
			caller.join(20);
		}
		assertNull(answer.get());
	}

	@Test
	public void windowOpenShowsPopupWithBackAndClose() {
		ViewContext vc = fx.element();
		vc.attributes.set(873, "true");
		ExmobiWebView v = open(vc);
		AtomicReference<WebView> target = new AtomicReference<WebView>();
		Handler h = new Handler(Looper.getMainLooper(), m -> {
			target.set(((WebView.WebViewTransport) m.obj).getWebView());
			return true;
		});
		Message msg = Message.obtain(h);
		msg.obj = v.webView.new WebViewTransport();
		assertTrue(v.chromeClient.onCreateWindow(v.webView, false, true, msg));
		GaeaPageFixture.idle();

		ViewGroup popups = fx.activity.getPopupContainer();
		assertEquals(View.VISIBLE, popups.getVisibility());
		assertEquals(1, AppContext.getPopupWebViews().size());
		assertSame(AppContext.getPopupWebViews().get(0), target.get());
		RelativeLayout holder = (RelativeLayout) popups.getChildAt(0);
		LinearLayout title = (LinearLayout) holder.getChildAt(0);

		// back arrow: slides the popup out and drops it
		title.getChildAt(0).performClick();
		Animation out = holder.getAnimation();
		long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
		out.getTransformation(now, new Transformation());
		out.getTransformation(now + out.getDuration() + 1, new Transformation());
		GaeaPageFixture.idle();
		assertEquals(View.GONE, holder.getVisibility());
		assertTrue(AppContext.getPopupWebViews().isEmpty());
		assertTrue(AppContext.getPopupLayouts().isEmpty());

		// "关闭" asks the engine to exit the app
		title.getChildAt(1).performClick();
		assertTrue(fx.activity.isFinishing());
	}

	@Test
	public void loadErrorReachesScriptAndShowsRetryPage() throws Exception {
		ViewContext vc = fx.element();
		vc.attributes.set(831, "onLoadError");
		vc.attributes.set(848, "true");
		ExmobiWebView v = open(vc);
		v.paint(null, new Rectangle(0, 0, 480, 800), fx.activity, new PaintOptions());
		final AtomicReference<Object[]> got = new AtomicReference<Object[]>();
		fx.script.defineFunction("onLoadError", args -> {
			got.set(args);
			return null;
		});
		new ExmobiWebViewClient(v).onReceivedError(v.webView, -2, "host lookup", "http://127.0.0.1:1/x");
		assertEquals("http://127.0.0.1:1/x", new org.json.JSONObject(Context.jsonToString(got.get()[0])).getString("url"));
		assertTrue(v.errorShown);
		assertSame(fx.activity.getScreenView(), v.errorView.getParent());
		v.errorView.findViewById(com.gzgas.mobileark.R.id.exmobi_mam_html5_fail_refresh_button_error).performClick();
		assertEquals(1, shadowOf(v.webView).getReloadInvocations());
	}

	@Test
	public void telLinkOpensDialer() {
		ExmobiWebView v = open(fx.element());
		assertTrue(new ExmobiWebViewClient(v).shouldOverrideUrlLoading(v.webView, "tel:10086"));
		Intent dial = shadowOf(fx.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
	}

	@Test
	public void downloadLinkDownloadsWithProgressAndOpensFile() throws Exception {
		final byte[] body = new byte[5000];
		java.util.Arrays.fill(body, (byte) 'x');
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/report.txt", ex -> {
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.txt";
		ShadowEnvironment.setExternalStorageState("mounted");

		ViewContext vc = fx.element();
		vc.attributes.set(872, "true");
		ExmobiWebView v = open(vc);
		shadowOf(v.webView).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"report.txt\"", "text/plain", body.length);
		com.welmerex.gaea.client.view.WaitingDialog dialog = v.loadingDialog;
		assertNotNull(dialog);
		long end = System.currentTimeMillis() + 10000;
		while (v.loadingDialog != null && System.currentTimeMillis() < end) {
			GaeaPageFixture.idle();
			Thread.sleep(20);
		}
		assertEquals(100, dialog.progress);
		File saved = new File(com.welmerex.gaea.client.config.AppConfig.getInstance().getDownloadPath(), "report.txt");
		assertEquals(body.length, saved.length());
		Intent view = shadowOf(fx.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());

		// an empty file left at the path by an earlier download is downloaded again
		File left = new File(saved.getParent(), "left.txt");
		left.createNewFile();
		assertEquals(left.getPath(), new FileDownloadTask(v).doInBackground(new String[] { url, left.getPath(), "left.txt" }));
		assertEquals(body.length, left.length());
	}
}
