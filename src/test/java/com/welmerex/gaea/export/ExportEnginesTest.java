/*
 * Calls the plug-in engines' static entry points with JSON strings as a page would pass them. The
 * tests check what each keeps (an app's open parameters, IM settings) and what each answers
 * through a Rhino `Function` callback, including the bad-input case. Engines that answer from
 * posted work need the main looper idled before the answers are read.
 */
package com.welmerex.gaea.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.export.ExmobiApp.AppMAMEngine;
import com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine;
import com.welmerex.gaea.export.im.ExMobIMEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in engines under gaea/export: what they parse from a page's call and keep, and the callback they answer. */
@RunWith(RobolectricTestRunner.class)
public class ExportEnginesTest {
	private Application app;
	private final List<Object> answers = new ArrayList<Object>();
	/**
	 * Records each answer as the JSON text of its first argument, or null. `lastAnswer` parses the
	 * newest entry.
	 */
	private final Function callback = new Function() {
		public Object call(Object[] args) {
			answers.add(args[0] == null ? null : Context.jsonToString(args[0]));
			return null;
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppContext.context = app;
	}

	private JSONObject lastAnswer() throws Exception {
		return new JSONObject((String) answers.get(answers.size() - 1));
	}

	@Test
	public void mamOpenAppKeepsTheAppsParameters() throws Exception {
		// The list of single-key objects is merged into one map stored under the app's id "crm".
		AppMAMEngine.openApp("{\"id\":\"crm\",\"parameters\":[{\"view\":\"list\"},{\"page\":\"2\"}]}", app);
		HashMap params = (HashMap) AppMAMEngine.openParams.get("crm");
		assertEquals("list", params.get("view"));
		assertEquals("2", params.get("page"));
	}

	@Test
	public void imSettingsAreWrittenAndReadBack() throws Exception {
		ExMobIMEngine.setSettingInfo("{\"ip\":\"127.0.0.1\",\"port\":9443,\"mosUrl\":\"http://127.0.0.1:8080/mos\","
				+ "\"iconUrl\":\"icons\",\"vibrate\":false,\"sound\":true}", "crm");
		// The settings come back as a script value, turned into JSON text before the fields are
		// checked.
		JSONObject settings = new JSONObject(Context.jsonToString(ExMobIMEngine.getSettingInfo()));
		assertEquals("127.0.0.1", settings.getString("ip"));
		assertEquals(9443, settings.getInt("port"));
	}

	@Test
	public void captchaShowAnswersThroughSetShowResponse() throws Exception {
		ExmobiSdkGeeEngine.show(app, "{\"gt\":\"g1\",\"challenge\":\"c1\",\"success\":true,\"https\":true,\"language\":\"zh\"}", callback);
		// The answer arrives only after posted work runs, so the looper is idled before reading
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("c1", lastAnswer().getString("challenge"));
	}

	@Test
	public void captchaShowWithBadJsonOpensNothing() {
		ExmobiSdkGeeEngine.show(app, "not json", callback);
		shadowOf(Looper.getMainLooper()).idle();
		// Unparsable input produces no callback at all, not even an error answer.
		assertTrue(answers.isEmpty());
	}
}
