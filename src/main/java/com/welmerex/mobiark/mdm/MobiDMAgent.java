/*
 * Gives access to app removal through the MDM agent, and makes sure MAEngineManager has a context
 * first. When silent removal is not available and showUi is set, the system uninstall screen is
 * opened for the user to confirm.
 */
package com.welmerex.mobiark.mdm;

import android.content.Context;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;

/**
 * The device management side the remote wipe uses: removes the apps the app platform installed,
 * through the MDM agent (silent removal needs the app to be the device owner).
 */
public class MobiDMAgent {

	private static MobiDMAgent instance;

	private MobiDMAgent() {
	}

	public static synchronized MobiDMAgent getMobiDMAgent(Context context) {
		// Only the first non-null context is handed on; later calls leave the engine's context as
		// it is.
		if (MAEngineManager.mContext == null && context != null) {
			MAEngineManager.getInstance().initContext(context);
		}
		if (instance == null) {
			instance = new MobiDMAgent();
		}
		return instance;
	}

	/**
	 * Removes the app appId; packageName is its Android package (an app of the platform that is not
	 * an Android package has none installed and is left to the data wipe). showUi: ask the user
	 * when silent removal is not possible.
	 */
	public void mdmUnInstallApplication(String appId, String packageName, boolean showUi) {
		MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
		// Silent removal only when the agent's safeCanUsed check passes. Otherwise nothing happens
		// unless showUi is set.
		if (mdm.safeCanUsed(MAEngineManager.mContext)) {
			mdm.mdmUnInstallApplication(packageName);
		} else if (showUi) {
			android.content.Intent it = new android.content.Intent(android.content.Intent.ACTION_DELETE,
					android.net.Uri.parse("package:" + packageName));
			// Needed because the context may be an application context and not a screen.
			it.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			MAEngineManager.mContext.startActivity(it);
		}
	}
}
