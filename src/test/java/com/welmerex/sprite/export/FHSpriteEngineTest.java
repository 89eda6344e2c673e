/*
 * Tests embed one page of the demo app in a host Activity through FHSpriteEngine.getView and read
 * the text of the resulting native view. The getView helper initialises the engine, idles until
 * the callback hands over a view, and checks that the result code is 0. The second test first
 * writes an encrypted copy of the page with FHFileUtil.encodeBySprite, then loads that copy
 * through the same helper.
 */
package com.welmerex.sprite.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.utils.FHFileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host embeds one page of an app as a view (FHSpriteEngine.getView); a page file
 * stored encrypted (header EE BF BB) is read through FHCryptographyFileInputStream.
 */
@RunWith(RobolectricTestRunner.class)
public class FHSpriteEngineTest extends SpriteAppCase {

	private FHSpriteView getView(Activity host, File dir, String page) throws Exception {
		FHSpriteEngine.getInstance().init(host);
		// One-element arrays let the callback lambda hand its results back to this method.
		final FHSpriteView[] view = new FHSpriteView[1];
		final int[] code = { -1 };
		FHSpriteEngine.getInstance().getView(host, "demo", dir.getAbsolutePath() + "/app.json", page, 480, 800, null,
				(resCode, spriteView) -> {
					code[0] = resCode;
					view[0] = spriteView;
				});
		// The callback may run later on the main looper, so the helper idles until a view arrives.
		FHSpriteUtilTest.idleUntil(() -> view[0] != null);
		assertEquals(0, code[0]);
		assertNotNull("embedded view", view[0]);
		return view[0];
	}

	@Test
	public void getViewGivesAViewHoldingThePage() throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteView view = getView(host, dir, "res:page.uixml");
		assertEquals("Hello sprite", FHSpriteUtilTest.findText(view.getNativeView()).getText().toString());
		// The page instance keeps the app id "demo" that was passed to getView.
		assertEquals("demo", view.pageInstance.getAppID());
	}

	@Test
	public void encryptedPageFileIsDecryptedWhenRead() throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Encoding runs with the app id set to the same demo app that getView opens afterwards.
		FHApplicationInfoManager.spriteAppId = "demo";
		String encoded = FHFileUtil.encodeBySprite(dir + "/page.uixml", dir + "/secret.uixml", host);
		// On success, encodeBySprite returns the target path.
		assertEquals(dir + "/secret.uixml", encoded);
		assertEquals(true, FHFileUtil.isFileEncode(new File(encoded)));

		// The page path now points at the encrypted copy, and the text still matches the plain
		// page, so reading the file decodes it.
		FHSpriteView view = getView(host, dir, "res:secret.uixml");
		assertEquals("Hello sprite", FHSpriteUtilTest.findText(view.getNativeView()).getText().toString());
	}
}
