/*
 * Records the modules of an unpacked app package in ExmobiDB. Each subfolder of <module
 * folder>/appid&&apptype becomes one module_list row. updateAppModule first deletes the app's
 * recorded modules, so the list then matches only the new package.
 */
package com.welmerex.mobileark.biz.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.util.Utils;

import java.io.File;

/**
 * Lists the modules of an app after its module package was unpacked into
 * <module folder>/appid&&apptype: one module_list row (ExmobiDB) per module folder.
 */
public class ModuleUtil {

	/** Records the modules of a newly unpacked package. */
	public static void preLoadAppModules(Context context, String appId, String appType) {
		File dir = new File(Utils.getModuleDirectory(null), appId + "&&" + appType);
		// listFiles returns null when the folder is missing or cannot be read, and then nothing is
		// recorded.
		File[] modules = dir.listFiles();
		if (modules == null) {
			return;
		}
		SQLiteDatabase db = ExmobiDB.getInstance().getWritableDatabase();
		for (File m : modules) {
			// Plain files are skipped. The folder name serves as both moduleid and name.
			if (m.isDirectory()) {
				ContentValues v = new ContentValues();
				v.put("appid", appId);
				v.put("apptype", appType);
				v.put("moduleid", m.getName());
				v.put("name", m.getName());
				// replace first removes any row that clashes on a unique key of module_list, then
				// inserts.
				db.replace("module_list", null, v);
			}
		}
	}

	/** Replaces the recorded modules with those of the new package. */
	public static void updateAppModule(Context context, String appId, String appType) {
		// Deleting first drops modules that the new package no longer contains.
		ExmobiDB.getInstance().deleteModluesByAppId(appId, appType);
		preLoadAppModules(context, appId, appType);
	}
}
