/*
 * Opens the demo sprite app from a bare host activity and follows it through its pages, with the
 * app copied into the temporary folder from SpriteAppCase. The static helpers are shared with
 * other sprite tests: demoApp copies the app, idleUntil spins the main looper while background
 * work finishes, findText finds the first TextView depth-first, and tap sends a down and an up
 * touch. Page screens are only requested through startActivityForResult, so each test reads the
 * started intent and builds the FHBaseActivity itself. Results are handed back by hand with
 * receiveResult.
 */
package com.welmerex.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.sprite.mplus.FHMplusComponent;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.component.FHComponentManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 2, 3 and 6: the host opens a sprite app folder through FHSpriteUtil.openApp; the home
 * script opens the page, the page's script answers a click, back on the last page closes the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class FHSpriteUtilTest extends SpriteAppCase {

	/** copies the demo app (src/test/resources/sprite/demo) to a temp folder */
	public static File demoApp(TemporaryFolder tmp) throws Exception {
		// The demo folder is found through the app.json resource on the classpath; its parent
		// holds the app's files.
		File src = new File(FHSpriteUtilTest.class.getResource("/sprite/demo/app.json").toURI()).getParentFile();
		File dir = tmp.newFolder("demo");
		for (File f : src.listFiles()) {
			// REPLACE_EXISTING lets a file overwrite one of the same name in the new folder.
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return dir;
	}

	/** runs the main looper until the condition holds (AsyncTask work runs on its own thread) */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 500 rounds of about 10 ms (around 5 s); the final idle runs what the last
		// round's work posted, and the method returns without failing if the condition never held,
		// leaving that to the caller's asserts.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static TextView findText(View view) {
		// Depth-first: the view itself if it is a TextView, otherwise the first TextView found
		// among its children in order, or null.
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** a finger tap: down and up on the view (the page's views take clicks from touch events) */
	public static void tap(View view) {
		// Both events share one down time; the up comes 50 ms later at the same point (5, 5), and
		// idling runs the click the view posts on the up.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openAppShowsThePageAndItsScriptAnswersAClick() throws Exception {
		File dir = demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// init comes before openApp, and after it the Mplus component is registered.
		FHSpriteUtil.init(host);
		// the engine registered the optional components the build has
		assertEquals(FHMplusComponent.class, FHComponentManager.getInstance().getComponentClass("Mplus"));

		final JSONObject[] result = new JSONObject[1];
		// The callback receives the open result; the one-element array lets the lambda store it.
		FHSpriteUtil.openApp(host, "demo", dir.getAbsolutePath() + "/app.json", new JSONObject("{\"type\":\"normal\"}"),
				jo -> result[0] = jo);
		// Waits until the callback has fired.
		idleUntil(() -> result[0] != null);

		assertNotNull("open callback", result[0]);
		assertEquals(0, result[0].getInt("resCode"));
		assertEquals("demo", result[0].getString("appId"));
		assertNotNull(FHSpriteUtil.isRunningApp(host, "demo"));

		// the home script ran and App "launch" fired: Window.open asked for the page screen
		FHPageManager pages = FHApplicationInfoManager.getInstance().getAppMap().get("demo").getFHPageManager();
		// launchType holds the type passed in the options, here "normal".
		assertEquals("normal", pages.getHomeInstance().jsEngine.executeScript("launchType", "test"));
		// The page screen is only requested, so it is built below from that same intent.
		Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(FHBaseActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<FHBaseActivity> controller = Robolectric.buildActivity(FHBaseActivity.class, open).setup();
		FHBaseActivity page = controller.get();
		// The root view's first TextView is the page's title text.
		TextView text = findText(page.mRootView.getNativeView());
		assertNotNull("page text view", text);
		assertEquals("Hello sprite", text.getText().toString());
		assertEquals(0xffff0000, text.getCurrentTextColor());
		// The page asks for size 20 in dp, which the display metrics turn into pixels; 0.5 px of
		// difference is allowed.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, page.getResources().getDisplayMetrics());
		assertEquals(px, text.getTextSize(), 0.5f);

		// a click runs the page script's handler, which calls back into Java (setText, getAttr)
		tap(text);
		assertEquals("clicked title 1", text.getText().toString());

		// back on the last page, with only the home left, closes the app
		assertEquals(2, pages.pages.size());
		// Back on this last page finishes it, removes the app from the running ones and destroys
		// the home script's engine.
		page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertNull(FHSpriteUtil.isRunningApp(host, "demo"));
		assertTrue(pages.getHomeInstance().jsEngine.isDestroyed());
	}

	@Test
	public void closedPageHandsItsDataToThePageUnder() throws Exception {
		File dir = demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteUtil.init(host);
		final JSONObject[] result = new JSONObject[1];
		FHSpriteUtil.openApp(host, "demo", dir + "/app.json", new JSONObject("{\"type\":\"normal\"}"), jo -> result[0] = jo);
		idleUntil(() -> result[0] != null);
		Intent open1 = shadowOf(host).getNextStartedActivityForResult().intent;
		FHBaseActivity page1 = Robolectric.buildActivity(FHBaseActivity.class, open1).setup().get();

		// The script stores d.ok in back when 'result' fires, then opens page.uixml as a second
		// page.
		page1.mRootView.pageInstance.jsEngine.executeScript(
				"var back = null; Window.on('result', function (d) { back = d.ok; }); Window.open({url: 'page.uixml'});", "t.js");
		// The second screen's intent is read from page1, since page1 opened it.
		Intent open2 = shadowOf(page1).getNextStartedActivityForResult().intent;
		FHBaseActivity page2 = Robolectric.buildActivity(FHBaseActivity.class, open2).setup().get();
		// Window.close passes {ok: 'yes'} as the result and finishes page2.
		page2.mRootView.pageInstance.jsEngine.executeScript("Window.close({ok: 'yes'});", "t.js");
		assertTrue(page2.isFinishing());

		// Page2's result code and intent are handed to page1 by hand, which fires its 'result'
		// handler and sets back.
		shadowOf(page1).receiveResult(open2, shadowOf(page2).getResultCode(), shadowOf(page2).getResultIntent());
		assertEquals("yes", page1.mRootView.pageInstance.jsEngine.executeScript("back", "t.js"));
	}
}
