/*
 * Drives ViewPagerActivity under Robolectric with three small PNG files that setUp writes to the
 * cache folder and hands to PhotoDataManager before each test. The tests cover the pager's size
 * and starting page taken from the intent, the "n/total" indicator as pages change, and the
 * page-picker popup with its mask. They also cover the loading text shown when the intent names an
 * engine page. tearDown clears the engine page on the WebViewManager that ActionManager hands out,
 * because one test sets it and the tests share it.
 */
package com.welmerex.photoview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.view.WebViewManager;
import com.welmerex.gaea.client.data.PhotoDataManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The gaea photo preview: pages through the files it is given, with its page counter and picker. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
	private final ArrayList<String> files = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		for (String name : new String[] { "p1.png", "p2.png", "p3.png" }) {
			File f = new File(dir, name);
			FileOutputStream out = new FileOutputStream(f);
			// A 40x20 bitmap compressed as PNG gives each path a real image file to decode.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			files.add(f.getPath());
		}
		// Set before any activity is opened, so the pager starts with these three paths.
		PhotoDataManager.getInstance().setPaths(files);
	}

	/**
	 * Clears currentPage after every test, so a page set by one test never reaches the next,
	 * whatever order the tests run in.
	 */
	@After
	public void tearDown() {
		((WebViewManager) ActionManager.getInstance().getManager(0)).currentPage = null;
	}

	private ViewPagerActivity open(Intent intent) {
		return Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePhotosGivenAndCountsPagesOnSwipe() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
		// currentPage is 1-based: 2 gives item index 1 and the indicator "2/3".
		intent.putExtra("currentPage", 2);
		ViewPagerActivity a = open(intent);

		assertEquals(3, a.viewPager.getAdapter().getCount());
		assertEquals(1, a.viewPager.getCurrentItem());
		assertEquals("2/3", a.pageIndicator.getText().toString());
		assertTrue(a.photoAt(1) instanceof PhotoView);

		a.viewPager.setCurrentItem(2);
		assertEquals("3/3", a.pageIndicator.getText().toString());
		a.viewPager.setCurrentItem(1);
		assertEquals("2/3", a.pageIndicator.getText().toString());

		// a fourth photo handed over later joins the pager
		ArrayList<String> more = new ArrayList<String>(files);
		// The fourth path repeats the first file; the adapter's count goes from 3 to 4 without the
		// activity being reopened.
		more.add(files.get(0));
		PhotoDataManager.getInstance().setPaths(more);
		assertEquals(4, a.viewPager.getAdapter().getCount());
	}

	@Test
	public void pagePickerShowsThePagePickedAndTakesTheMaskAway() {
		// With no currentPage extra the pager starts on the first page, shown as "1/3".
		ViewPagerActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		assertEquals("1/3", a.pageIndicator.getText().toString());

		// Clicking the indicator opens the picker and shows the mask; its rows are labelled "Page
		// n" and the current page's row is checked.
		a.pageIndicator.performClick();
		assertEquals(View.VISIBLE, a.maskView.getVisibility());
		ListView rows = a.popupWindow.pageList;
		assertEquals(3, rows.getCount());
		assertEquals("Page 1", rows.getAdapter().getItem(0));
		assertEquals(0, rows.getCheckedItemPosition());

		// Picking position 2 moves the pager to index 2, shown as "3/3"; idling the looper runs
		// what the click posted before the mask is checked.
		rows.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, a.viewPager.getCurrentItem());
		assertEquals("3/3", a.pageIndicator.getText().toString());
		assertEquals(View.GONE, a.maskView.getVisibility());
	}

	@Test
	public void aSwipeAsksTheEnginePageForTheNextPage() {
		// An engine page set as WebViewManager's currentPage; with pageUrl, pageTag and pageCount
		// in the intent the activity works with that page.
		HtmlPage page = new HtmlPage();
		page.windowId = 7;
		page.appId = "docs";
		((WebViewManager) ActionManager.getInstance().getManager(0)).currentPage = page;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
		intent.putExtra("pageUrl", "res:page/preview.xhtml");
		intent.putExtra("pageTag", "preview");
		intent.putExtra("pageCount", 3);
		ViewPagerActivity a = open(intent);
		// No loading text before any swipe.
		assertEquals(View.GONE, a.loadingText.getVisibility());

		// Moving to index 1 (page 2 of 3) shows the loading text for page 3 and leaves a response
		// handler set on RequestCache.
		a.viewPager.setCurrentItem(1);
		assertEquals("2/3", a.pageIndicator.getText().toString());
		assertEquals(View.VISIBLE, a.loadingText.getVisibility());
		assertEquals("正在加载第3页", a.loadingText.getText().toString());
		assertNotNull(com.welmerex.gaea.client.html.view.cache.RequestCache.getInstance().responseHandler);

		// moving on to the last page asks for none beyond it
		a.viewPager.setCurrentItem(2);
		// On the last page nothing beyond it is asked for, so the text still names page 3.
		assertEquals("3/3", a.pageIndicator.getText().toString());
		assertEquals("正在加载第3页", a.loadingText.getText().toString());
	}
}
