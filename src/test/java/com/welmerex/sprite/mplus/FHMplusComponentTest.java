/*
 * The demo app is opened through FHSpriteUtil.openApp with a JSON whose type is "app" and whose
 * data holds {user: ann}. The test waits for the open callback, then evaluates script on the home
 * page's engine. The script's launchType follows the type, and Mplus.getParameter and
 * getParameters follow the data; a key that is not in the data yields an empty string.
 */
package com.welmerex.sprite.mplus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The data the host opened a sprite app with is what the app's script reads from Mplus. */
@RunWith(RobolectricTestRunner.class)
public class FHMplusComponentTest extends SpriteAppCase {

	@Test
	public void scriptReadsTheOpenParametersFromMplus() throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteUtil.init(host);
		final JSONObject[] done = new JSONObject[1];
		FHSpriteUtil.openApp(host, "demo", dir + "/app.json", new JSONObject("{\"type\":\"app\",\"data\":{\"user\":\"ann\"}}"),
				jo -> done[0] = jo);
		// The open callback may run later, so the test idles until it arrives before looking for
		// the page.
		FHSpriteUtilTest.idleUntil(() -> done[0] != null);

		// The home page's script engine is found through the app map under the id "demo" given to
		// openApp.
		FHJScriptInstance home = FHApplicationInfoManager.getInstance().getAppMap().get("demo").getFHPageManager()
				.getHomeInstance().jsEngine;
		assertEquals("app", home.executeScript("launchType", "t.js"));
		assertEquals("ann|{\"user\":\"ann\"}|",
				home.executeScript("Mplus.getParameter('user') + '|' + JSON.stringify(Mplus.getParameters()) + '|' + Mplus.getParameter('none')", "t.js"));
	}
}
