/*
 * Builds each screen in SCREENS and collects its title, plus the search hint of
 * AddContactActivity. It does this once in the default language, and again after Chinese is chosen
 * on the language screen and the restart reaches WelcomeActivity. freshProcess runs first, so no
 * earlier test's language carries over.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message rows' list screens and the contact screens in the language chosen on the language screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLanguageTest {

	/**
	 * The order here fixes the order of the expected titles in both assertions.
	 */
	private static final Class<?>[] SCREENS = { SysMsgActivity.class, NoticeActivity.class, RemindUndoActivity.class,
			ContentListActivity.class, ContactCommonActivity.class, AddContactActivity.class };

	/** Each screen's title, and the contact search's hint */
	private static List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (Class<?> screen : SCREENS) {
			// asSubclass turns each Class<?> entry into the Activity class that buildActivity
			// needs.
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			out.add(((TextView) a.findViewById(R.id.mobark_maintitle)).getText().toString());
		}
		// A second AddContactActivity is built to read the hint, so the list ends with seven
		// texts: six titles and the hint.
		out.add(((EditText) Robolectric.buildActivity(AddContactActivity.class).setup().get()
				.findViewById(R.id.search_input)).getHint().toString());
		return out;
	}

	@Test
	public void listTitlesAndContactTextsAreInTheChosenLanguage() throws Exception {
		StartRun.freshProcess();
		assertEquals(Arrays.asList("System messages", "Announcements", "To-do", "Subscriptions", "Frequent contacts",
				"Add frequent contacts", "Search"), texts());

		LanguageSettingActivity language = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
		language.findViewById(R.id.cn_layout).performClick();
		language.findViewById(R.id.mobark_img_third).performClick();
		// The new language applies only after the restart reaches WelcomeActivity, so the texts
		// are read after that.
		new StartRun(false).next(WelcomeActivity.class);
		assertEquals(Arrays.asList("系统消息", "公告", "待办", "订阅号", "常用联系人", "添加常用联系人", "搜索"), texts());
	}
}
