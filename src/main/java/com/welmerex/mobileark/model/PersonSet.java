/*
 * Maps the current user's PersonInfo to and from the private "personset" preferences file, one key
 * per field. loadPerson and savePerson use the same key names, so a field added to one must be
 * added to the other. changeGesturesPassword writes to the same file under a key that savePerson
 * never writes, so saving user info leaves that value in place.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户信息的读写(SharedPreferences "personset")。
 */
public class PersonSet {

	private static final String PREF_NAME = "personset";

	/**
	 * Missing keys fall back to defaults: empty account and password, "-1" for
	 * clientAutologinValidtime, "0" for lastLoginTime and offlinelogin, and false for both flags.
	 */
	public static PersonInfo loadPerson(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		PersonInfo person = new PersonInfo();
		person.setAccount(sp.getString("account", ""));
		person.setPassword(sp.getString("password", ""));
		person.setClientAutologinValidtime(sp.getString("clientAutologinValidtime", "-1"));
		person.setLastLoginTime(sp.getString("lastLoginTime", "0"));
		person.setAutoLogin(sp.getBoolean("autoLogin", false));
		person.setAllowRememberPasswd(sp.getBoolean("allowRememberPasswd", false));
		person.setOfflinelogin(sp.getString("offlinelogin", "0"));
		return person;
	}

	public static void savePerson(PersonInfo person, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString("account", person.getAccount());
		editor.putString("password", person.getPassword());
		editor.putString("clientAutologinValidtime", person.getClientAutologinValidtime());
		editor.putString("lastLoginTime", person.getLastLoginTime());
		editor.putBoolean("autoLogin", person.isAutoLogin());
		editor.putBoolean("allowRememberPasswd", person.isAllowRememberPasswd());
		editor.putString("offlinelogin", person.getOfflinelogin());
		// commit writes synchronously, so a loadPerson that runs right after this returns sees the
		// new values.
		editor.commit();
	}

	/** 手势密码(md5)单独保存，不随用户信息覆盖 */
	public static void changeGesturesPassword(Context context, String pwd) {
		// A null pwd is stored as an empty string, so the key always holds a string.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString("gesturesPassword", pwd == null ? "" : pwd).commit();
	}
}
