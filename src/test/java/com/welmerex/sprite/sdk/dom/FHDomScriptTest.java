/*
 * Opens small pages through the page manager at 480x800 px and checks that what a script or the
 * element API does reaches the native views. Each test builds a Robolectric activity and calls
 * openPage, which registers the app "domtest" and returns the page instance. The test then drives
 * page.jsEngine or page.getElement and reads back the FrameLayout and TextView objects, their
 * text, colour and layout params. The app registry is shared static state, so tearDown clears it
 * after every test.
 */
package com.welmerex.sprite.sdk.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The element API a page script calls (Window.getElement, appendChildByXml, remove, setStyle):
 * the DOM changes and the page's views follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FHDomScriptTest {
	/**
	 * A class rule gives .row a height of 40 and a type rule makes every text blue. The only text,
	 * "a", sits in box "root", so the box starts with one child view; the test later overrides
	 * both rules inline.
	 */
	static final String PAGE = "<page>\n<style>\n.row { height: 40; }\ntext { color: #0000ff; }\n</style>\n"
			+ "<ui><box id=\"root\"><text id=\"a\" class=\"row\">one</text></box></ui>\n</page>";

	@After
	public void tearDown() {
		// Removes "domtest" from the shared manager so that the next test's openPage registers a
		// fresh app under the same name.
		FHApplicationInfoManager.getInstance().clearApp();
	}

	/** opens a page (content given, as the page manager does for a page file) at 480x800 px */
	static FHPageInstance openPage(Activity activity, String content) {
		FHApplicationInfo app = new FHApplicationInfo(activity, "domtest");
		app.mIsSDKView = true;
		FHApplicationInfoManager.getInstance().addApp("domtest", app);
		FHOpenInfo info = new FHOpenInfo();
		info.url = "res:page.uixml";
		info.content = content;
		// The two sizes are the page's width and height in pixels; the row test's numbers all
		// derive from the width of 480.
		return app.getFHPageManager().openPage(activity, null, info, "domtest", 480, 800);
	}

	@Test
	public void scriptEditsTheDomAndTheViewsFollow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FHPageInstance page = openPage(activity, PAGE);
		assertNotNull(page);
		// page.uiDom is the element the new text later reports as its parent, and its view is the
		// FrameLayout holding the text views.
		FrameLayout box = (FrameLayout) page.uiDom.view.getSysView();
		assertEquals(1, box.getChildCount());
		// Converts the dp heights of the rules into the pixels found in the layout params.
		float density = activity.getResources().getDisplayMetrics().density;

		// The try/catch makes the script return 'ok' or the error's text, so a failing step shows
		// up in the assertion message instead of as null. The steps run in order: append b, remove
		// a, then restyle b.
		Object result = page.jsEngine.executeScript("try { var root = Window.getElement('root');"
				+ "root.appendChildByXml('<text id=\"b\" class=\"row\">two</text>');"
				+ "Window.getElement('a').remove();"
				+ "Window.getElement('b').setStyle('color', '#ff0000');"
				+ "Window.getElement('b').setStyle('height', '60'); 'ok' } catch (e) { String(e) }", "t.js");
		assertEquals("ok", result);

		assertNull(page.getElement("a"));
		FHDomObject b = page.getElement("b");
		assertNotNull(b);
		assertSame(page.uiDom, b.getParent());
		// the new element's view replaced the removed one in the box
		assertEquals(1, box.getChildCount());
		TextView text = (TextView) box.getChildAt(0);
		assertSame(b.view.getSysView(), text);
		assertEquals("two", text.getText().toString());
		// Full-alpha red from setStyle, which replaces the blue that the text type rule gave.
		assertEquals(0xffff0000, text.getCurrentTextColor());
		// inline height (60dp) wins over the class rule (40dp); the page was laid out again
		ViewGroup.LayoutParams lp = text.getLayoutParams();
		// One pixel of tolerance, because 60 * density may round differently in the layout.
		assertEquals(Math.round(60 * density), lp.height, 1);
		// The text takes the whole page width of 480.
		assertEquals(480, lp.width);
		assertEquals(View.VISIBLE, text.getVisibility());
	}

	/** the layout of the page: a row shares what its fixed children leave among flex children */
	@Test
	public void rowsShareTheSpaceLeftAmongFlexChildren() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The row is 50 px high with 10 px padding. It holds a 100 px box with a 5 px left margin,
		// two flex boxes weighted 1:3, and a 20x20 box placed absolutely at the top right.
		FHPageInstance page = openPage(activity, "<page><ui><box id=\"row\" style=\"flex-direction: row; height: 50px; padding: 10px\">"
				+ "<box id=\"fixed\" style=\"width: 100px; margin-left: 5px\"/><box id=\"a\" style=\"flex: 1\"/>"
				+ "<box id=\"b\" style=\"flex: 3\"/><box id=\"abs\" style=\"position: absolute; right: 0px; top: 0px; "
				+ "width: 20px; height: 20px\"/></box></ui></page>");
		FrameLayout.LayoutParams fixed = params(page, "fixed");
		FrameLayout.LayoutParams a = params(page, "a");
		FrameLayout.LayoutParams b = params(page, "b");
		FrameLayout.LayoutParams abs = params(page, "abs");
		// inner width 480 - 2 * 10 = 460; the fixed box takes 105 with its margin; 355 is left
		assertEquals(15, fixed.leftMargin);
		assertEquals(10, fixed.topMargin);
		assertEquals(30, fixed.height);
		// a starts after padding, margin and the fixed width: 10 + 5 + 100 = 115. It gets a
		// quarter of 355 = 88.75, stored as 88.
		assertEquals(115, a.leftMargin);
		assertEquals(88, a.width);
		// b follows at 115 + 88 = 203 and gets three quarters of 355 = 266.25, stored as 266.
		assertEquals(203, b.leftMargin);
		assertEquals(266, b.width);
		// The absolute box is placed from the row's outer edge, not the padded one: 480 - 20 - 0 =
		// 460, top 0.
		assertEquals(460, abs.leftMargin);
		assertEquals(0, abs.topMargin);

		// A hidden box leaves the layout, so a starts at the padding and takes 460 / 4 = 115.
		page.getElement("fixed").setStyle("display", "none");
		assertEquals(10, params(page, "a").leftMargin);
		assertEquals(115, params(page, "a").width);
	}

	/**
	 * Element positions are held as FrameLayout margins, so the layout params of each element's
	 * view are read as FrameLayout params.
	 */
	private static FrameLayout.LayoutParams params(FHPageInstance page, String id) {
		return (FrameLayout.LayoutParams) page.getElement(id).view.getSysView().getLayoutParams();
	}

	/** a click on an element without a handler goes up to the nearest element that has one */
	@Test
	public void aClickGoesUpToTheNearestListeningElement() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FHPageInstance page = openPage(activity, PAGE);
		// Only root gets a click handler. It logs the id and text of whatever element is its this.
		page.jsEngine.executeScript("var log = []; Window.getElement('root').on('click', function () {"
				+ " log.push(this.getId() + ':' + this.getText()); });", "t.js");
		View text = page.getElement("a").view.getSysView();
		long now = SystemClock.uptimeMillis();
		// Down and up at (5, 5) fall inside the text view, 50 ms apart, which makes a tap.
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Android posts the click to the main looper instead of running it inside
		// dispatchTouchEvent, so the looper is drained before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		// the handler's this is the element clicked
		assertEquals("a:one", page.jsEngine.executeScript("log.join(',')", "t.js"));
	}
}
