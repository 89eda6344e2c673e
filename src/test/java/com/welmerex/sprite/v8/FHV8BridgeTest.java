package com.welmerex.sprite.v8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.welmerex.sprite.sdk.common.IFHWebView;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstanceTest;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web page's calls (com.callBridge) reach the page's components: describe gives the script
 * method names, invoke calls one with the page's string arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class FHV8BridgeTest {

	@Test
	public void webPageDescribesAndInvokesAComponent() {
		FHComponentManager.getInstance().registerComponent("Probe", FHJScriptInstanceTest.Probe.class);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final FHJScriptInstance js = new FHJScriptInstance(activity, "t");
		JavaScriptObject probe = js.newSingletonComponent("Probe");
		IFHWebView web = new IFHWebView() {
			public boolean backMonitor() {
				return false;
			}

			public FHJScriptInstance getScriptInstance() {
				return js;
			}

			public void executeScript(String script) {
			}

			public boolean post(Runnable runnable) {
				return false;
			}
		};
		// The component's object id is what the urls name in objectId.
		int id = probe.getObjId();
		// describe answers "class name:method,method,...", and the method names are the script
		// names, such as echo.
		String desc = FHV8Bridge.callWebviewBridge("sprite://describe?objectId=" + id, web);
		assertEquals(FHJScriptInstanceTest.Probe.class.getName(), desc.substring(0, desc.indexOf(':')));
		assertEquals(true, Arrays.asList(desc.substring(desc.indexOf(':') + 1).split(",")).contains("echo"));

		// args is a URL-encoded JSON array, ["a", null], which reaches echo as its String[].
		String answer = FHV8Bridge.callWebviewBridge("sprite://invoke?objectId=" + id + "&method=echo&args=%5B%22a%22%2Cnull%5D", web);
		// The answer begins with ParamObject's header followed by the letter j.
		assertEquals(ParamObject.HEADER + "j", answer.substring(0, ParamObject.HEADER_LENGTH));
		assertEquals("a", ((FHJScriptInstanceTest.Probe) probe).last[0]);
		// A JSON null argument reaches Java as null.
		assertNull(((FHJScriptInstanceTest.Probe) probe).last[1]);
		// An action the bridge does not know returns null.
		assertNull(FHV8Bridge.callWebviewBridge("sprite://other?objectId=" + id, web));
	}
}
