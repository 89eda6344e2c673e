/*
 * Sets up one page the way the engine hosts it. A Robolectric activity holds an `HtmlPage` with
 * app id "demo", a script, and the activity's screen view as root layout. The page is made current
 * on window 0, and a `ScrollView2` with a 480x800 visible area serves as parent for test elements.
 * `element()` makes a view context already parented to that scroll view.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.engine.WindowManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.ViewContext;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** An example page as the engine would set it up: host activity, page, script, scroll parent. */
class GaeaPageFixture {
	final GaeaAndroid activity;
	final HtmlPage page = new HtmlPage();
	final JScript script = new JScript();
	final ScrollView2 scroll;

	GaeaPageFixture() {
		// `setup()` drives the activity through its creation lifecycle before the page uses it.
		activity = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		page.appId = "demo";
		page.context = activity;
		page.setScript(script);
		page.setRootLayout(activity.getScreenView());
		WindowManager.getInstance().getWindow(0).getPageContainer().setCurrentPage(page);
		ViewContext sc = new ViewContext(page);
		sc.viewType = 22;
		scroll = new ScrollView2(sc);
		scroll.getVisibleRect().set(new com.welmerex.gaea.client.common.Rectangle(0, 0, 480, 800));
	}

	ViewContext element() {
		ViewContext vc = new ViewContext(page);
		vc.parent = scroll;
		return vc;
	}

	/**
	 * Runs every task pending on the main looper. Tests call it after posting work, or in a loop
	 * while a background thread waits for answers posted there.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
