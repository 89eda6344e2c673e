/*
 * Tests install state under Robolectric with a plain Application. install() copies a package zip
 * from stubs/backend/files/apps into the cache directory and hands it to
 * AppDownloadCallback.onSuccess as a finished download would; listed() reads every installed app
 * through AppUtils.getAllAppDataInfo(false). setUp opens the download database and clears
 * AppManager's installed-widget list so each test starts with none. The tests check that a type
 * "1" package with engine type "2" is listed as a sprite with its version, that a type "4" package
 * is listed once and leaves both lists on removeWidget, and how compareVersion orders versions.
 */
package com.welmerex.mobileark.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Install state: a downloaded package unzipped by AppDownloadCallback is listed once, and not after uninstall;
 * the version order the store's update offer rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInstallStateTest {

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		AppBiz.initAppDownDb(RuntimeEnvironment.getApplication());
		// Clears the installed-widget list so apps from an earlier test are not counted.
		AppManager.getInstance().clear(AppManager.INSTALLED_WIDGET);
	}

	/** Installs one of the backend stand-in's packages as a finished download does. */
	static void install(String pkg, String appid, String apptype, String enginetype) throws Exception {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = appid;
		app.apptype = apptype;
		app.enginetype = enginetype;
		app.name_ = appid;
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg);
		// REPLACE_EXISTING lets a repeated install of the same package overwrite the copy in the
		// cache directory.
		Files.copy(new File("stubs/backend/files/apps", pkg).toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		new AppDownloadCallback(new AppDownloadItem(app, true, false), RuntimeEnvironment.getApplication(), false, false)
				.onSuccess(zip, null);
	}

	private static List<AppDataInfo> listed() {
		return AppUtils.getAllAppDataInfo(false);
	}

	@Test
	public void aSpriteAppCountsAsInstalled() throws Exception {
		install("todo-1.0.zip", "todo", "1", "2");

		List<AppDataInfo> apps = listed();
		assertEquals(1, apps.size());
		assertTrue(apps.get(0).isSprite());
		assertEquals("todo", apps.get(0).appid_);
		assertEquals("1.0", apps.get(0).version_);
	}

	@Test
	public void anH5AppIsListedOnceAndLeavesOnUninstall() throws Exception {
		install("notes-1.0.zip", "notes", "4", "");
		assertEquals(1, listed().size());
		// The install's rescan of AppManager runs in the background, so the test polls with
		// StartRun.waitFor before removing the app.
		StartRun.waitFor("the rescan the install starts", new Callable<Boolean>() {
			public Boolean call() {
				return AppManager.getInstance().hasApp("notes", "4");
			}
		});

		AppManager.getInstance().removeWidget(AppManager.getInstance().getApp("notes", "4"),
				RuntimeEnvironment.getApplication());

		assertFalse(AppManager.getInstance().hasApp("notes", "4"));
		assertEquals(0, listed().size());
	}

	@Test
	public void versionsCompareByNumberThenByLength() {
		// Parts compare as numbers: 10 is greater than 9, so "1.10" is newer even though it sorts
		// lower as a string.
		assertTrue(AppUtils.compareVersion("1.10", "1.9") > 0);
		assertTrue(AppUtils.compareVersion("1.0", "1.1") < 0);
		// With equal leading parts the longer version wins: "1.2.1" has a third part, so it is
		// newer than "1.2".
		assertTrue(AppUtils.compareVersion("1.2.1", "1.2") > 0);
		assertEquals(0, AppUtils.compareVersion("2.0", "2.0"));
	}
}
