/*
 * Holds process-wide static settings for the contact and IM code: account values, the session id
 * and where the user's contact database lives. createPrivateDirByUser and initfilepath set
 * mDataFilePath. MemberHelper joins that folder with mDataFileName to open its database, so one of
 * them must run for the logged-in user before any database call.
 */
package com.welmerex.mos.contact.config;

import android.content.Context;

import java.io.File;

/**
 * Settings of the contact and IM modules. The contact server's login reply fills the account
 * values (MAContactManager.login); the file values point at the user's private contact store.
 */
public class GlobalConfig {

	/** IM account and password given by the contact login reply */
	public static String im_account = "";
	public static String im_password = "";
	/** address of the IM server API, given by the contact login reply */
	public static String im_serverurl = "";
	/** IM type in use: "3" is fhim */
	public static String im_isusable = "3";
	/** true: contacts are read from the server each time, no local sync */
	public static boolean mdatatypeisonline = false;
	/** "1": no friends, "2": friends only (no organisation tree) */
	public static String contactpolicy = "0";
	/** department path of the user, parts separated by a backslash */
	public static String groupname = "";
	public static String user_displayname = "";
	public static String mOrgName = "";
	/** "dbfile": the server may hand over a whole contact database */
	public static String mClientsyncstrategy = "";
	/**
	 * MemberHelper joins this name to mDataFilePath to get the database file.
	 */
	public static String mDataFileName = "contact.db";
	/**
	 * Null means requests carry no sessionid field; MemberHelper.request and PictureRequest both
	 * read it each time they send.
	 */
	public static String mSessionId = null;
	public static String contactlevel = "";
	public static boolean isEncryptSDKAvailable = false;
	/** folder of the current user's contact database */
	public static String mDataFilePath = "";

	/** Sets the user's data folder and creates it. */
	public static void createPrivateDirByUser(Context context, String account) {
		// The path is set first, so the folder created is the one for this account.
		initfilepath(context, account);
		File dir = new File(mDataFilePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Sets the user's data folder (it exists from an earlier login). */
	public static void initfilepath(Context context, String account) {
		// Lower-casing makes "Bob" and "bob" share one folder, and a null account gives the
		// contact folder itself. Example: "Bob" gives <filesDir>/contact/bob/ with the trailing
		// slash.
		String user = account == null ? "" : account.toLowerCase();
		mDataFilePath = new File(new File(context.getFilesDir(), "contact"), user).getAbsolutePath() + "/";
	}
}
