package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's More page, from the app's start logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();
	private final StartRun run = new StartRun(false);

	/** The More page of the main screen reached by logging in from the launcher */
	private ListView morePage() throws Exception {
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		main.selectTab("more");
		main.getSupportFragmentManager().executePendingTransactions();
		return (ListView) main.getSupportFragmentManager().findFragmentByTag("more").getView();
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		ListView more = morePage();
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < more.getCount() - 1; i++) {
			more.performItemClick(null, i, i);
			opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList("com.welmerex.mobileark.ui.activity.more.SecuritySettingActivity",
				"com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity",
				"com.welmerex.mobileark.ui.activity.more.NotificationRemindActivity",
				"com.welmerex.mobileark.ui.activity.more.ProposaReportActivity",
				"com.welmerex.mobileark.ui.activity.more.PluginVersionActivity",
				"com.welmerex.mobileark.ui.activity.more.GetOutlineActivity",
				"com.welmerex.mobileark.ui.activity.LanguageSettingActivity",
				"be.mirenia.swiftp.SettingActivity"), opened);
	}
}
