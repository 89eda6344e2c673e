package com.welmerex.mediaselector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mediaselector.MediaSelectorActivity;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * My emoji, opened from the chat: pictures added through the "add" cell and the picker show in the
 * grid; the same picture again is refused as already added; OK with nothing ticked leaves the picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfEmojiActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's pictures as MediaStore answers the picker */
	public static class Pictures extends ContentProvider {
		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private File picture(String name, int color) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Taps "add", ticks the device's picture (none: ticks nothing) and taps OK in the picker */
	private void add(SelfEmojiActivity screen, File picture) throws Exception {
		Pictures.rows = picture == null ? new String[0][] : new String[][] { { picture.getPath(), "image/png" } };
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rv_self_emoji);
		grid.getChildAt(0).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		MediaSelectorActivity picker = Robolectric.buildActivity(MediaSelectorActivity.class, started).setup().get();
		ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
		ViewGroup column = (ViewGroup) root.getChildAt(0);
		RecyclerView photos = (RecyclerView) column.getChildAt(0);
		assertEquals(picture == null ? 0 : 1, photos.getAdapter().getItemCount());
		column.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		column.layout(0, 0, 480, 800);
		if (picture != null) {
			photos.getChildAt(0).performClick();
		}
		column.getChildAt(1).performClick();
		StartRun.waitFor("the picker to hand back", () -> picker.isFinishing());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void picturesAreAddedOnceAndNothingTickedAddsNothing() throws Exception {
		Global.getInstance().setContext(app);
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		File red = picture("red.png", Color.RED);
		// the way in: the chat's emoji button
		Intent chat = new Intent(app, MessageChatActivity.class).putExtra("chatid", "1002").putExtra("chatname", "Li Na")
				.putExtra("isgroup", false);
		Robolectric.buildActivity(MessageChatActivity.class, chat).setup().get().findViewById(R.id.im_chat_emoji).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SelfEmojiActivity.class.getName(), open.getComponent().getClassName());
		SelfEmojiActivity screen = Robolectric.buildActivity(SelfEmojiActivity.class, open).setup().get();
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rv_self_emoji);
		add(screen, red);
		add(screen, picture("blue.png", Color.BLUE));
		assertEquals(3, grid.getAdapter().getItemCount());

		add(screen, red);
		assertEquals(screen.getString(R.string.emoji_exit_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(3, grid.getAdapter().getItemCount());

		add(screen, null);
		assertFalse(screen.isProgressBarShown());
		assertEquals(3, grid.getAdapter().getItemCount());
	}
}
