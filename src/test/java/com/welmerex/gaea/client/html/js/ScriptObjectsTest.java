/*
 * Calls a page's script objects directly with Rhino arguments: eselect, ediv and efont on their
 * views, fhimchat on a ChatView, JSUtil2's alarm, JSWeixinUtil's share and token request, and
 * JSFhMtjUtil's statistics calls. Every test shares one page in app "demo" with a JScript.
 * Asynchronous answers reach callback, which stores each first argument as JSON text for
 * awaitAnswer. The token test changes AppConfig's shared proxy settings and turns the proxy off
 * again in finally.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.ViewContext;
import com.welmerex.gaea.client.html.view.ChatView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.FontView;
import com.welmerex.gaea.client.html.view.SubFontView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.export.MobileArkuaasdk.ExmobiSdkMobileArkUaaSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Script objects of a page (eselect, fhimchat, JSUtil2, JSWeixinUtil, JSFhMtjUtil) called as a page script calls them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {
	private HtmlPage page;
	private JSWindowValue window;
	private final List<String> answers = new ArrayList<String>();
	private final Function callback = new Function() {
		public Object call(Object[] args) {
			synchronized (answers) {
				// Context.jsonToString turns the script value into JSON text, which the tests
				// parse with JSONObject.
				answers.add(Context.jsonToString(args[0]));
				answers.notifyAll();
			}
			return null;
		}
	};

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
		AppContext.application = RuntimeEnvironment.getApplication();
		page = new HtmlPage();
		page.appId = "demo";
		page.context = RuntimeEnvironment.getApplication();
		page.setScript(new JScript());
		window = new JSWindowValue(page);
	}

	private String awaitAnswer() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		synchronized (answers) {
			while (answers.isEmpty() && System.currentTimeMillis() < end)
				answers.wait(100);
			// get(0) leaves the answer in place, so each test reads only the first answer it gets.
			return answers.isEmpty() ? null : answers.get(0);
		}
	}

	private static JSOptionValue option(String text, String value) {
		// An option built from its text and then its value, with no window.
		return new JSOptionValue(null, new Object[] { text, value });
	}

	@Test
	public void eselectAddsRemovesAndSelects() {
		JSESelectValue select = new JSESelectValue();
		select.setView(new SelectView(new ViewContext(page)));
		select.jsFunction_add(new Object[] { option("Red", "r") });
		// The 0.0 inserts both options at index 0, ahead of Red, so the order becomes Green, Blue,
		// Red.
		select.jsFunction_adds(new Object[] { new NativeArray(new Object[] { option("Green", "g"), option("Blue", "b") }), 0.0 });
		assertEquals(3, select.jsGet_length());
		assertEquals("Green", ((JSOptionValue) ((NativeArray) select.jsGet_options()).get(0)).jsGet_text());
		select.jsSet_value("r");
		// Red now sits at index 2.
		assertEquals(2, select.jsGet_selectedIndex());
		select.jsFunction_remove(new Object[] { "0" });
		// Removing index 0 (given as the string "0") moves Red to index 1, and the selection moves
		// with it.
		assertEquals(1, select.jsGet_selectedIndex());
		assertEquals("r", select.jsGet_value());
		select.jsSet_selectedIndex(0);
		// Index 0 now holds Blue.
		assertEquals("b", select.jsGet_value());
	}

	@Test
	public void edivAndEfontKeepWhatScriptsSet() {
		JSEDivValue div = new JSEDivValue();
		div.window_ = window;
		div.setView(new DivView(new ViewContext(page)));
		div.jsSet_innerHTML("<b>b</b>");
		// With position "0" the new HTML goes before the existing content.
		assertTrue(div.jsFunction_append(new Object[] { "<i>a</i>", "0" }));
		assertEquals("<i>a</i><b>b</b>", div.jsGet_innerHTML());
		div.jsSet_target("frame2");
		// only _self, _parent and _top are kept; anything else reads back as _blank
		assertEquals("_blank", div.jsGet_target());
		div.jsSet_target("_top");
		assertEquals("_top", div.jsGet_target());

		FontView fontView = new FontView(new ViewContext(page));
		fontView.subFonts.add(new SubFontView("count", "0"));
		JSEFontValue font = new JSEFontValue();
		font.setView(fontView);
		font.jsFunction_setSubFontText(new Object[] { "count", "7" });
		// An unknown sub-font name is ignored and leaves "count" at the value just set.
		font.jsFunction_setSubFontText(new Object[] { "none", "1" });
		assertEquals("7", fontView.findSubFont("count").text);
	}

	@Test
	public void fhimchatSetConfigReachesTheChatView() {
		ChatView view = new ChatView(new ViewContext(page));
		JSFHImChatValue chat = new JSFHImChatValue();
		chat.setView(view);
		chat.jsFunction_setConfig(new Object[] { new NativeJson("{\"receiverId\":\"u7\",\"iconUrl\":\"me.png\"}") });
		assertEquals("me.png", view.get("iconUrl"));
		// without a receiver name the id stands in for it
		assertEquals("u7", view.get("receiverName"));
		assertTrue(chat.jsFunction_clearMessage(new Object[0]));
		chat.jsFunction_call(new Object[] { "send", "hello" });
		// The view records each call with the function name first and its argument second, so the
		// last entry's second element is "hello".
		assertEquals("hello", view.calls.get(view.calls.size() - 1)[1]);
	}

	@Test
	public void addAlarmAnswersTheCallbackWithItsId() throws Exception {
		JSUtil2 util = new JSUtil2(window, new Object[0]);
		page.jsEngine = new JScript();
		// An alarm one minute ahead of now.
		util.jsFunction_addAlarm(new Object[] {
				new NativeJson("{\"time\":" + (System.currentTimeMillis() + 60000) + ",\"message\":\"meeting\"}"), callback });
		JSONObject answer = new JSONObject(awaitAnswer());
		assertEquals(0, answer.getInt("code"));
		assertTrue(answer.getString("id").length() > 0);
	}

	@Test
	public void weixinShareWithoutWeixinAnswersSentFailed() throws Exception {
		JSWeixinUtil weixin = new JSWeixinUtil(window);
		// Robolectric has no Weixin app installed, so sharing fails with errCode -3.
		assertFalse(weixin.jsFunction_isWeixinInstalled(new Object[0]));
		weixin.jsFunction_shareText(new Object[] { new NativeJson("{\"type\":\"timeline\",\"text\":\"hi\"}"), callback });
		assertEquals(-3, new JSONObject(awaitAnswer()).getInt("errCode"));
	}

	@Test
	public void weixinTokenRequestThatFailsAnswers7001() throws Exception {
		com.welmerex.gaea.client.config.AppConfig config = com.welmerex.gaea.client.config.AppConfig.getInstance();
		// the OAuth host is reached through the engine's proxy setting: a closed loopback port
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		config.useProxy = true;
		config.proxyHost = "127.0.0.1";
		config.proxyPort = port;
		try {
			JSWeixinUtil weixin = new JSWeixinUtil(window);
			weixin.jsFunction_getAccessToken(new Object[] { new NativeJson("{\"code\":\"c1\"}"), callback });
			long end = System.currentTimeMillis() + 5000;
			// The answer only comes once the main looper is idled, so this loop idles it and polls
			// instead of calling awaitAnswer.
			while (answers.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// A token request that fails to connect answers errcode 7001.
			assertEquals(7001, new JSONObject(answers.get(0)).getInt("errcode"));
		} finally {
			// Restores the shared config so later tests do not go through the closed proxy.
			config.useProxy = false;
		}
	}

	@Test
	public void mtjInitAndEventsReachTheStatisticsSdk() {
		JSFhMtjUtil mtj = new JSFhMtjUtil(window);
		// init stores its options in the SDK's static settings array; index 4 reads "30" although
		// the options give no such value.
		mtj.jsFunction_init(new Object[] { new NativeJson("{\"ip\":\"127.0.0.1\",\"port\":\"8080\",\"ec\":\"demo\"}") });
		assertEquals("127.0.0.1", ExmobiSdkMobileArkUaaSdk.settings[0]);
		assertEquals("30", ExmobiSdkMobileArkUaaSdk.settings[4]);
		// Cleared so that events.get(0) is the event sent next.
		ExmobiSdkMobileArkUaaSdk.events.clear();
		mtj.jsFunction_onEvent(new Object[] { new NativeJson("{\"id\":\"open\",\"label\":\"list\"}") });
		// The event is recorded as one bar-separated string with its id and label.
		assertEquals("event|open|list|", ExmobiSdkMobileArkUaaSdk.events.get(0));
	}
}
