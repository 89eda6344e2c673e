/*
 * Writes small PNGs into the demo app folder, opens a page holding an imgspreview named pv, and
 * has the page script hand it a data list. Images load asynchronously, so the tests poll with
 * idleUntil. shownImages counts a page as loaded only when its photo holds a GlideDrawable and its
 * loading view is gone. shownPhoto picks the page currently scrolled into view. openPreview must
 * run show() after the page is built and attach the view to the activity before the pager is
 * inspected.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.export.FHSpriteEngine;
import com.welmerex.sprite.export.FHSpriteView;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page with an &lt;imgspreview&gt;: the script hands it images with addData, the pager shows them
 * from the given index; a swipe to another image fires "pageSelected" and a tap on it "click",
 * each with its index and src. An image that fails to load shows a placeholder; a tap loads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class FHUIImgspreviewTest extends SpriteAppCase {

	/**
	 * A 40 by 20 bitmap saved as a PNG at quality 100; only that it decodes matters, not what it
	 * shows.
	 */
	private static void writePng(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void previewPageShowsTheScriptsImages() throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		writePng(new File(dir, "a.png"));
		writePng(new File(dir, "b.png"));
		FHSpriteView view = openPreview(dir, "var selected = null, clicked = null;"
				+ " function show() { var pv = Window.getElement('pv');"
				+ "  pv.on('pageSelected', function (p) { selected = p.index + ':' + p.src; });"
				+ "  pv.on('click', function (p) { clicked = p.index + ':' + p.src; });"
				+ "  pv.addData({index: 1, data: [{src: 'a.png'}, {src: 'b.png'}]}); }");
		FHJScriptInstance js = view.pageInstance.jsEngine;
		ViewPager pager = pager(view);

		// two images, opened at the second (index 1)
		assertEquals(2, pager.getAdapter().getCount());
		// The pager also builds the page next to the current one, so both images load, not just
		// the shown one.
		assertEquals(1, pager.getCurrentItem());
		FHSpriteUtilTest.idleUntil(() -> shownImages(pager) == 2);
		assertEquals(2, shownImages(pager));

		pager.setCurrentItem(0, false);
		// One idle pass lets any posted work run before selected is read.
		FHSpriteUtilTest.idleUntil(() -> true);
		assertEquals("0:a.png", js.executeScript("selected", "t.js"));

		// a tap on the shown image (a single tap: confirmed once the double-tap time has passed)
		FHPhotoView photo = shownPhoto(pager);
		long now = SystemClock.uptimeMillis();
		// The down and up events come 50 ms apart at (240, 400), the middle of the 480 by 800
		// view.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("0:a.png", js.executeScript("clicked", "t.js"));
	}

	@Test
	public void missingImageShowsThePlaceholderAndATapLoadsItAgain() throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		ViewPager pager = pager(openPreview(dir, "function show() { Window.getElement('pv').addData({data: [{src: 'late.png'}]}); }"));
		// The wait ends once the shown photo has any drawable, so a load that fails, leaving only
		// the placeholder, still ends it.
		FHSpriteUtilTest.idleUntil(() -> shownPhoto(pager) != null && shownPhoto(pager).getDrawable() != null);
		// the load failed: the placeholder stands in, no image
		FHPhotoView photo = shownPhoto(pager);
		assertEquals(0, shownImages(pager));
		// The placeholder is a plain BitmapDrawable, which shownImages does not count; that is why
		// the count above is 0.
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);

		// the file arrives; a tap on the placeholder loads it again
		writePng(new File(dir, "late.png"));
		// A click on the placeholder starts a new load, and this time the file exists.
		photo.performClick();
		FHSpriteUtilTest.idleUntil(() -> shownImages(pager) == 1);
		assertEquals(1, shownImages(pager));
	}

	/** Opens imgs.uixml (an imgspreview "pv" and the script), whose show() hands the preview its images, on screen. */
	private static FHSpriteView openPreview(File dir, String script) throws Exception {
		// flex: 1 lets the preview fill the page, so its pages get the page's size.
		Files.write(new File(dir, "imgs.uixml").toPath(), ("<page><ui><imgspreview id=\"pv\" style=\"flex: 1;\"/></ui><script>"
				+ script + "</script></page>").getBytes(StandardCharsets.UTF_8));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteEngine.getInstance().init(host);
		final FHSpriteView[] view = new FHSpriteView[1];
		FHSpriteEngine.getInstance().getView(host, "demo", dir + "/app.json", "res:imgs.uixml", 480, 800, null,
				(code, v) -> view[0] = v);
		FHSpriteUtilTest.idleUntil(() -> view[0] != null);
		// the page is built: a script call hands the preview its images
		view[0].pageInstance.jsEngine.executeScript("show()", "t.js");
		// Attaching to the activity puts the view in a window, so the pager is laid out and its
		// page views exist for the helpers below.
		host.setContentView(view[0].getNativeView());
		return view[0];
	}

	private static ViewPager pager(FHSpriteView view) {
		// The preview element's system view is an FHPhotoPreviewLayout, and its ViewPager sits
		// inside under exmobi_preview_viewpage.
		FHPhotoPreviewLayout layout = (FHPhotoPreviewLayout) view.pageInstance.getElement("pv").view.sysView;
		return (ViewPager) layout.findViewById(com.welmerex.sprite.sdk.R.id.exmobi_preview_viewpage);
	}

	/** the photo view of the page on screen */
	private static FHPhotoView shownPhoto(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page whose left edge equals the pager's scroll offset is the one in view, e.g.
			// at scroll 0 the page at left 0. The method returns null when no page lines up.
			if (page.getLeft() == pager.getScrollX()) {
				return (FHPhotoView) page.findViewById(com.welmerex.sprite.sdk.R.id.exmobi_image);
			}
		}
		return null;
	}

	/** pager pages whose photo view shows a loaded image, its loading sign hidden */
	private static int shownImages(ViewPager pager) {
		int n = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			FHPhotoView photo = (FHPhotoView) page.findViewById(com.welmerex.sprite.sdk.R.id.exmobi_image);
			View loading = page.findViewById(com.welmerex.sprite.sdk.R.id.exmobi_loading);
			// A failed load's BitmapDrawable placeholder is never counted, whatever the loading
			// view shows.
			if (photo.getDrawable() instanceof GlideDrawable && loading.getVisibility() == View.GONE) {
				n++;
			}
		}
		return n;
	}
}
