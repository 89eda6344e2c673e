package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gzgas.mobileark.R;
import com.welmerex.mediaselector.MediaSelectorActivity;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Posting from the circle screen's "+" on first use: text, then text with two pictures; empty is refused. */
@RunWith(RobolectricTestRunner.class)
public class PostArticleTest {

	/** The device's pictures (MediaStore): two PNG files */
	public static class Pictures extends ContentProvider {
		static File[] files;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE });
			for (File f : files) {
				c.addRow(new Object[] { f.getPath(), "image/png" });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/** Waits until the feed shows the text (laying the list out as the screen would) */
	static void waitForText(final Activity a, final String text) throws Exception {
		StartRun.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				View list = a.findViewById(R.id.mobark_circle_list_recyclerview);
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 4000);
				return StartRun.texts(list).contains(text);
			}
		});
	}

	private static SelectWorkCirleTypeActivity openPost(StartRun run, WorkCircleActivity circle) throws Exception {
		circle.findViewById(R.id.mobark_img_second).performClick();
		return run.next(SelectWorkCirleTypeActivity.class);
	}

	@Test
	public void postTextThenTextWithPicturesOnFirstUse() throws Exception {
		StartRun run = new StartRun(false);
		final WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		waitForText(circle, "Sunday ride");
		// first use: the tabs hold the followed circles, and they are kept
		StartRun.waitFor("the circles kept", () -> MAWorkGroupManager.getInstance().getWorkGroupinfos().size() == 2);

		SelectWorkCirleTypeActivity post = openPost(run, circle);
		post.findViewById(R.id.wc_circle_send).performClick();
		Thread.sleep(300);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse("an empty post is refused", post.isFinishing());
		((EditText) post.findViewById(R.id.wc_circle_input)).setText("Team lunch on Friday");
		post.findViewById(R.id.wc_circle_send).performClick();
		waitForText(circle, "Team lunch on Friday");
		assertTrue(post.isFinishing());

		Pictures.files = new File[] { picture("one.png"), picture("two.png") };
		Robolectric.setupContentProvider(Pictures.class, "media");
		post = openPost(run, circle);
		post.findViewById(R.id.wc_circle_pictures).performClick();
		MediaSelectorActivity picker = run.next(MediaSelectorActivity.class);
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		RecyclerView grid = (RecyclerView) root.getChildAt(0);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		root.getChildAt(1).performClick();
		// the pictures are made ready off the main thread: the picker is still up when the tap returns
		assertFalse(picker.isFinishing());
		StartRun.waitFor("the pictures handed back", () -> picker.isFinishing());
		((EditText) post.findViewById(R.id.wc_circle_input)).setText("Two views of the site");
		post.findViewById(R.id.wc_circle_send).performClick();
		waitForText(circle, "Two views of the site");
		WorkGroupArticleinfo a = MAWorkGroupManager.getInstance().getLastestGroupArticleinfos().get(0);
		assertEquals("2", a.type);
		assertEquals(2, a.urlslist.size());
	}

	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
