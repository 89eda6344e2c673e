/*
 * Tests the app-download table under Robolectric with a plain Application. setUp gives Global the
 * application context and opens the download database; item() writes one row per app, keyed by
 * appid and apptype "4", in a given download state. One test runs initAppDownloadStatus and checks
 * that a row left loading becomes failed while a finished row stays done; the other loads the rows
 * into AppDownloadManager, cancels one and checks it is gone from both the table and the manager.
 */
package com.welmerex.mobileark.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The app-download table: rows kept per app, interrupted downloads marked failed at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDownloadBizTest {

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		AppBiz.initAppDownDb(RuntimeEnvironment.getApplication());
	}

	private static AppDownloadItem item(String appid, int state) {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = appid;
		app.apptype = "4";
		app.name_ = appid;
		AppDownloadItem item = new AppDownloadItem(app, true, false);
		item.setDownloadState(state);
		// The row is written with a where clause on appid and apptype, and the tests expect
		// exactly one row per appid afterwards.
		AppDBUtil.getInstance().getDatabaseInstance().updateValuesByJavaBean("appid_=? and apptype =?",
				new String[] { appid, "4" }, item);
		return item;
	}

	@Test
	public void downloadsCutByTheLastRunAreMarkedFailed() {
		item("cut", AppDownloadItem.STATE_LOADING);
		item("done", AppDownloadItem.STATE_DONE);

		// Runs the start-up pass that looks at states left by an earlier run.
		AppDownloadBiz.initAppDownloadStatus(RuntimeEnvironment.getApplication());

		List<AppDownloadItem> rows = AppDBUtil.getInstance().getDatabaseInstance()
				.queryAll(AppDownloadItem.class, "appid_=?", new String[] { "cut" });
		assertEquals(1, rows.size());
		assertEquals(AppDownloadItem.STATE_FAILED, rows.get(0).getDownloadState());
		assertEquals(AppDownloadItem.STATE_DONE, AppDBUtil.getInstance().getDatabaseInstance()
				.queryAll(AppDownloadItem.class, "appid_=?", new String[] { "done" }).get(0).getDownloadState());
	}

	@Test
	public void aCancelledDownloadLeavesTableAndList() {
		item("gone", AppDownloadItem.STATE_LOADING);
		// searchDownloadedApp fills the manager from the table, so find can see the row written
		// just before.
		AppDownloadManager.getInstance().searchDownloadedApp(RuntimeEnvironment.getApplication());
		assertEquals("gone", AppDownloadManager.getInstance().find("gone", "4").getAppid_());

		AppDownloadBiz.cancelAppDownload(AppDownloadManager.getInstance().find("gone", "4"),
				RuntimeEnvironment.getApplication());

		assertEquals(0, AppDBUtil.getInstance().getDatabaseInstance()
				.queryAll(AppDownloadItem.class, "appid_=?", new String[] { "gone" }).size());
		assertSame(null, AppDownloadManager.getInstance().find("gone", "4"));
	}
}
