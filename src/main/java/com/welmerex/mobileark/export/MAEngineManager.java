/*
 * Lazily created singleton that holds engine-wide state: the project root path, the server
 * SettingInfo, and one MdmAgent built on first request. The static mContext must be set, by
 * initContext or init, before getMdmAgent is first called, because the agent keeps the context it
 * gets then. The ESN is stored in private shared preferences, so it outlives the process.
 */
package com.welmerex.mobileark.export;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The MDM engine's entry point: keeps the project folder, the device's ESN, the server setting and
 * the login policy, and hands out the one MdmAgent.
 */
public class MAEngineManager {

	private static final String PREFS = "mdm_engine";

	/**
	 * init fills this only when it is still null, while initContext always replaces it.
	 */
	public static Context mContext;

	private static MAEngineManager instance;

	private String projectPath = "";
	private SettingInfo settingInfo = new SettingInfo();
	private MdmAgent mdmAgent;

	private MAEngineManager() {
	}

	public static synchronized MAEngineManager getInstance() {
		if (instance == null) {
			instance = new MAEngineManager();
		}
		return instance;
	}

	/** rootPath: the app's file root; the engine keeps its files under rootPath + "mdm/". */
	public void setMdmProjectName(Context context, String rootPath) {
		// The context argument is unused. A null root becomes empty, which makes MdmAgent fall
		// back to the app's own files folder.
		projectPath = rootPath == null ? "" : rootPath;
	}

	public String getProjectPath() {
		return projectPath;
	}

	/** The ESN saved with setMobarkEsn, "" before. */
	public String getMobarkEsn(Context context) {
		return prefs(context).getString("esn", "");
	}

	public static void setMobarkEsn(Context context, String esn) {
		// commit writes synchronously. A null ESN is stored as empty, the same value getMobarkEsn
		// returns before anything is saved.
		prefs(context).edit().putString("esn", esn == null ? "" : esn).commit();
	}

	public void initContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public void init(Activity activity, SettingInfo setting) {
		if (mContext == null) {
			mContext = activity.getApplicationContext();
		}
		// A null setting keeps the current one, which starts as a fresh SettingInfo.
		if (setting != null) {
			settingInfo = setting;
		}
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	/** Fetches the device configuration the policy names when that changed. */
	public void setLoginResultInfo(LoginResultInfo info) {
		// Creates the agent if needed; the agent then compares MD5s and may start a download.
		getMdmAgent().updateConfig(info);
	}

	/**
	 * Synchronized so that concurrent first calls build only one agent. A later change of mContext
	 * does not reach an agent that already exists.
	 */
	public synchronized MdmAgent getMdmAgent() {
		if (mdmAgent == null) {
			mdmAgent = new MdmAgent(mContext);
		}
		return mdmAgent;
	}

	private static SharedPreferences prefs(Context context) {
		// Same file name as the one MdmAgent writes directly, so the ESN and the wipe marker share
		// one preference file.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
