package com.welmerex.mediaselector.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.Global;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** My emoji: a kept picture shows in the grid after the "add" cell; the same picture is kept once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfEmojiActivityTest {

	@Test
	public void aKeptEmojiIsShownAndNotKeptTwice() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smile.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		final int[] errors = new int[1];
		SelfEmojiManager.SelfEmojiListener listener = new SelfEmojiManager.SelfEmojiListener() {
			@Override
			public void onFinish(ArrayList<MediaItem> selfEmojis) {
			}

			@Override
			public void onError(int errCode, String errMsg) {
				errors[0] = errCode;
			}
		};
		SelfEmojiManager emojis = SelfEmojiManager.getSelfEmojiManager(RuntimeEnvironment.getApplication());
		emojis.addSelfEmoji(picture.getPath(), null, null, listener);
		emojis.addSelfEmoji(picture.getPath(), null, null, listener);
		assertEquals(1, errors[0]);

		SelfEmojiActivity a = Robolectric.buildActivity(SelfEmojiActivity.class).setup().get();
		RecyclerView grid = (RecyclerView) a.findViewById(R.id.rv_self_emoji);
		assertEquals(2, grid.getAdapter().getItemCount());
	}
}
