/*
 * Mutable bean for the signed-in user with plain getters and setters and no validation. Every
 * string starts with a non-null default, and numeric settings such as the valid hours and last
 * login time are kept as text for callers to parse.
 */
package com.welmerex.mobileark.model;

/**
 * 当前用户信息：帐号、密码和登录返回的自动登录相关设置。
 */
public class PersonInfo {

	private String account = "";
	/**
	 * The password is held in memory as given, with no transformation here.
	 */
	private String password = "";
	/** 自动登录有效时长(小时)，-1 为永久 */
	private String clientAutologinValidtime = "-1";
	/** 上次登录成功的时间(ms)，0 为从未登录 */
	private String lastLoginTime = "0";
	/**
	 * Both flags start false until set.
	 */
	private boolean autoLogin;
	private boolean allowRememberPasswd;
	/** "1" 为允许离线登录 */
	private String offlinelogin = "0";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientAutologinValidtime() {
		return clientAutologinValidtime;
	}

	public void setClientAutologinValidtime(String clientAutologinValidtime) {
		this.clientAutologinValidtime = clientAutologinValidtime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isAllowRememberPasswd() {
		return allowRememberPasswd;
	}

	public void setAllowRememberPasswd(boolean allowRememberPasswd) {
		this.allowRememberPasswd = allowRememberPasswd;
	}

	public String getOfflinelogin() {
		return offlinelogin;
	}

	public void setOfflinelogin(String offlinelogin) {
		this.offlinelogin = offlinelogin;
	}
}
