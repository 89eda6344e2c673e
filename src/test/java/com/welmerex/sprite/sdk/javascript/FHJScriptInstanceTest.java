/*
 * Registers Probe as the component "Probe" and gives each test a new FHJScriptInstance. Scripts
 * call Probe's annotated methods under their jsFunctionName. The test then fetches the same
 * singleton with newSingletonComponent to see what Java received. setUp registers before building
 * the instance, so scripts find Probe as a global.
 */
package com.welmerex.sprite.sdk.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.component.singleton.FHSingletonComponent;
import com.welmerex.sprite.v8.ParamObject;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the script bridge: how script values reach a @JavaScriptMethod as String[], how
 * Java results and callbacks come back, errors, modules and timers.
 */
@RunWith(RobolectricTestRunner.class)
public class FHJScriptInstanceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a component a script can call */
	public static class Probe extends FHSingletonComponent {
		/**
		 * The arguments of the latest echo call; FHV8BridgeTest reads them as well.
		 */
		public String[] last;

		public Probe(FHJScriptInstance scriptInstance) {
			super(scriptInstance);
		}

		@JavaScriptMethod(jsFunctionName = "echo")
		public JSONObject echo(String[] params) throws Exception {
			last = params;
			// The JSONObject comes back to the script as an object, with count and a one-element
			// list.
			return new JSONObject().put("count", params.length).put("list", new JSONArray().put("a"));
		}

		@JavaScriptMethod(jsFunctionName = "self")
		public JavaScriptObject[] self(String[] params) {
			// Returns this twice, to show that a component result maps back to the script's
			// existing proxy.
			return new JavaScriptObject[] { this, this };
		}

		@JavaScriptMethod(jsFunctionName = "fail")
		public void fail(String[] params) {
			throw new IllegalStateException("bad input");
		}

		@JavaScriptMethod(jsFunctionName = "later")
		public void later(String[] params) throws Exception {
			// The first argument is the callback id of the script function it was passed; callBack
			// calls that function with {a: 1}.
			callBack(getParamInt(params, 0), new JSONObject().put("a", 1));
		}
	}

	private FHJScriptInstance js;

	@Before
	public void setUp() {
		FHComponentManager.getInstance().registerComponent("Probe", Probe.class);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		js = new FHJScriptInstance(activity, "t");
	}

	@Test
	public void scriptValuesArriveAsStringsAndResultsComeBackAsValues() {
		// Seven arguments of different kinds: a string, a number, a boolean, an object, a
		// function, a component and null. The script builds "7:a" from the returned count and
		// list.
		Object count = js.executeScript(
				"var f = function () {}; var r = Probe.echo('s', 5, true, {k: [1, 2]}, f, Probe, null);"
						+ "r.count + ':' + r.list[0]", "t.js");
		assertEquals("7:a", count);
		Probe probe = (Probe) js.newSingletonComponent("Probe");
		assertEquals("s", probe.last[0]);
		assertEquals("5", probe.last[1]);
		assertEquals("true", probe.last[2]);
		// An object arrives as its JSON text.
		assertEquals("{\"k\":[1,2]}", probe.last[3]);
		// A function arrives as a positive numeric id.
		assertTrue(Integer.parseInt(probe.last[4]) > 0);
		// A component arrives as its object id, and null arrives as a Java null.
		assertEquals(String.valueOf(probe.getObjId()), probe.last[5]);
		assertNull(probe.last[6]);
		// component objects come back as the same proxy, and carry their objectId in JSON
		assertEquals(true, js.executeScript("var s = Probe.self(); s[0] === Probe && s[1] === Probe", "t.js"));
		assertEquals("{\"objectId\":" + probe.getObjId() + "}", js.executeScript("JSON.stringify(Probe)", "t.js"));
	}

	@Test
	public void javaErrorsBecomeScriptErrors() {
		// The Java exception's message is found in the script error's message.
		assertEquals("caught", js.executeScript(
				"try { Probe.fail(); 'no' } catch (e) { e.message.indexOf('bad input') >= 0 ? 'caught' : e.message }", "t.js"));
		// an uncaught error ends that script only
		assertNull(js.executeScript("Probe.fail();", "t.js"));
		assertEquals(2, ((Number) js.executeScript("1 + 1", "t.js")).intValue());
	}

	@Test
	public void callbacksAndEventsCallScriptFunctions() {
		js.executeScript("var got = null; Probe.later(function (o) { got = o.a; });"
				+ "Probe.on('ask', function (x, y) { return (x + 1) + ':' + y.name; });", "t.js");
		// No looper idling happens in between, so the callback has already run by the time this
		// script reads got.
		assertEquals(1, ((Number) js.executeScript("got", "t.js")).intValue());
		Probe probe = (Probe) js.newSingletonComponent("Probe");
		assertTrue(probe.isHasFunction("ask"));
		// Passes 41 and an empty JSON object. The handler returns "42:undefined" because the
		// object has no name.
		Object answer = probe.fireEvent("ask", new ParamObject(41), new ParamObject(new JSONObject().toString(), ParamObject.ParamType.JSON));
		assertEquals("42:undefined", answer);
		// An event with no handler returns null.
		assertNull(probe.fireEvent("nobody"));
	}

	@Test
	public void requireLoadsAModuleOnceAndTimersRunOnTheMainThread() throws Exception {
		File module = tmp.newFile("greeting.js");
		try (FileWriter w = new FileWriter(module)) {
			// The module both declares a top-level variable and fills exports.
			w.write("var count = (count || 0); exports.greet = function (n) { return 'Hello ' + n; };");
		}
		String path = module.getAbsolutePath();
		assertEquals("Hello sprite", js.executeScript("require('" + path + "').greet('sprite')", "t.js"));
		// Both require calls return the same object, so the module is loaded once and cached.
		assertEquals(true, js.executeScript("require('" + path + "') === require('" + path + "')", "t.js"));

		// The extra setTimeout argument 'x' is passed on to the callback. The second timer is
		// cleared before it is due.
		js.executeScript("var ticks = []; setTimeout(function (a) { ticks.push(a); }, 10, 'x');"
				+ "var c = setTimeout(function () { ticks.push('cleared'); }, 10); clearTimeout(c);", "t.js");
		// Fifty milliseconds of main-looper time passes both 10 ms delays, so only the cleared
		// timer stays silent.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		assertEquals("x", js.executeScript("ticks.join(',')", "t.js"));
	}
}
