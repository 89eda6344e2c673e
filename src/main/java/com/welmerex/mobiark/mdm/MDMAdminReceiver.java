/*
 * Reports to the MDM agent whenever device administration is switched on or off.
 */
package com.welmerex.mobiark.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.export.MAEngineManager;

/**
 * The app's device administrator: activating it puts the device under the MDM engine. The server
 * is told whenever that state changes.
 */
public class MDMAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		// The same call with true or false covers both cases.
		MAEngineManager.getInstance().getMdmAgent().ReportmdmControl(true);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		MAEngineManager.getInstance().getMdmAgent().ReportmdmControl(false);
	}
}
