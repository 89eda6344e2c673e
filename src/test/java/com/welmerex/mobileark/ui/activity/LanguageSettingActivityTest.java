/*
 * Logs in against a newly started backend and opens the language screen through the More page's
 * entry 6. It picks Chinese and confirms, then follows the restart through WelcomeActivity back to
 * MainActivity and checks the tab and settings texts. freshProcess runs first, so no earlier
 * language setting carries over. The backend is stopped in finally even when an assertion fails.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.more.SecuritySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Language: English, then 中文 chosen from the More page; the app starts again in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {

	/**
	 * Tab labels are read by position from the tab bar's children.
	 */
	private static String tab(MainActivity main, int i) {
		return ((TextView) ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(i)).getText().toString();
	}

	/** The More page's entry at this position, clicked */
	private static void more(MainActivity main, int entry) {
		// selectTab queues a fragment transaction. Executing it at once makes the More fragment
		// findable, and that fragment's view is the list itself.
		main.selectTab("more");
		main.getSupportFragmentManager().executePendingTransactions();
		((ListView) main.getSupportFragmentManager().findFragmentByTag("more").getView()).performItemClick(null, entry, entry);
	}

	@Test
	public void chineseChangesTheTabsAndTheSettingsTexts() throws Exception {
		StartRun.freshProcess();
		Backend backend = StartRun.backend();
		try {
			StartRun run = new StartRun(false);
			MainActivity main = run.loginToMain(backend, "zhangwei", "zw2024");
			assertEquals("Messages", tab(main, 0));
			assertEquals("More", tab(main, 1));

			// Entry 6 of the More list leads to the language screen; entry 0 below leads to
			// security settings.
			more(main, 6);
			LanguageSettingActivity language = run.next(LanguageSettingActivity.class);
			language.findViewById(R.id.cn_layout).performClick();
			language.findViewById(R.id.mobark_img_third).performClick();
			// Confirming a language restarts through WelcomeActivity, which then opens a new
			// MainActivity that reads the new texts.
			run.next(WelcomeActivity.class);
			main = run.next(MainActivity.class);
			assertEquals("消息", tab(main, 0));
			assertEquals("更多", tab(main, 1));

			more(main, 0);
			SecuritySettingActivity security = run.next(SecuritySettingActivity.class);
			assertEquals("安全设置", ((TextView) security.findViewById(R.id.mobark_maintitle)).getText().toString());
		} finally {
			backend.stop();
		}
	}
}
