/*
 * Lazily creates one shared holder for a WxLogger named "ArkSysLog" under the ark system log root
 * path. ConfigUtil's file and console flags are read once, at construction.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class ArkSysLogUtil {
	private static ArkSysLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("ArkSysLog",AppConstant.getArkSysLogRootPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private ArkSysLogUtil() {

	}

	public static ArkSysLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// Locks on HttpLogUtil.class, shared with the other logger holders rather than on this
			// class.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new ArkSysLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
