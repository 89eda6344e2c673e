/*
 * Parses markup into a DOM with FHXMLParser, runs FHCssParser over it for an app id and reads each
 * node's computed FHCssTable. The second test registers an app with a root path, because url()
 * values are resolved against that app's folders. tearDown clears the shared app manager so the
 * registered app does not leak into other tests.
 */
package com.welmerex.sprite.sdk.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.dom.FHXMLParser;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Style rules: which layer wins (inline style > id > class > tag), later rules of a layer win,
 * shorthands, comments and selector lists, url() paths, lengths in dp or px.
 */
@RunWith(RobolectricTestRunner.class)
public class FHCssParserTest {

	@After
	public void tearDown() {
		FHApplicationInfoManager.getInstance().clearApp();
	}

	private static FHDomObject parse(Activity activity, String xml) {
		return new FHXMLParser(xml).parse(activity);
	}

	@Test
	public void cascadeGivesInlineThenIdThenClassThenTag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String css = "/* page */ text { color: red; font-size: 12; margin: 1 2 3 4 }\n"
				+ ".big, .huge { font-size: 30; color: green }\n"
				+ ".big { color: blue }\n"
				+ "#t1 { color: #123456 }\n"
				+ "box text { color: black }";
		FHCssParser parser = new FHCssParser(css, "res:", "app", activity);
		FHDomObject root = parse(activity, "<box><text id=\"t1\" class=\"big\" style=\"font-size: 40px\">a</text>"
				+ "<text class=\"big\">b</text><text>c</text></box>");
		// Trace for the first text: the tag rule gives red, class .big gives blue and #t1 gives
		// #123456, so the id wins; the inline 40px beats the class's 30.
		parser.parseDom(root, "app");

		FHCssTable first = root.getFirstChild().getStyles();
		assertEquals("#123456", first.getCssValue("color"));
		assertEquals("40px", first.getCssValue("font-size"));
		// A px length is kept as it is: 40px gives 40.
		assertEquals(40f, first.getLength("font-size", 0), 0f);

		FHCssTable second = root.getFirstChild().getNext().getStyles();
		assertEquals("blue", second.getCssValue("color"));
		// The second text gets font-size 30 from the selector list, and the later .big rule turns
		// green into blue.
		assertEquals("30", second.getCssValue("font-size"));

		FHCssTable third = root.getLastChild().getStyles();
		assertEquals("red", third.getCssValue("color"));
		// margin: 1 2 3 4 spreads as top, right, bottom, left, so right is 2 and left is 4.
		assertEquals("2", third.getCssValue("margin-right"));
		assertEquals("4", third.getCssValue("margin-left"));
		float density = activity.getResources().getDisplayMetrics().density;
		// A unitless 12 is scaled by the screen density and rounded.
		assertEquals(Math.round(12 * density), third.getLength("font-size", 0), 0f);
		// the descendant selector is not a simple selector and is left out
		assertNull(root.getStyles().getCssValue("color"));
	}

	@Test
	public void urlPathsAreResolvedAgainstThePageFolderAndChangingClassRestyles() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FHApplicationInfo app = new FHApplicationInfo(activity, "app");
		app.setAppRootPath("/data/apps/app");
		FHApplicationInfoManager.getInstance().addApp("app", app);
		FHCssParser parser = new FHCssParser(".a { background-image: url(img/bg.png) } .b { background-image: url(res:x.png) }",
				"res:pages", "app", activity);
		FHDomObject root = parse(activity, "<box class=\"a\"/>");
		// url(img/bg.png) is taken relative to the page folder "res:pages", giving
		// <root>/apps/pages/img/bg.png.
		parser.parseDom(root, "app");
		// a full app keeps its files under <root>/apps
		assertEquals("/data/apps/app/apps/pages/img/bg.png", root.getStyles().getBackgroundImage());

		root.getAttributes().put("class", "b");
		// applyClassStyles reapplies the class rules after the class attribute changes; a res: url
		// starts from the app's files, not the page folder, giving /data/apps/app/apps/x.png.
		parser.applyClassStyles(root);
		assertEquals("/data/apps/app/apps/x.png", root.getStyles().getBackgroundImage());
	}
}
