/*
 * Lazily creates one shared holder for a WxLogger named "ImLog" under the IM log path.
 * ConfigUtil's file and console flags are read once, at construction.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class ImLogUtil {
	private static ImLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("ImLog",AppConstant.getIMLogPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private ImLogUtil() {

	}

	public static ImLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// Locks on HttpLogUtil.class, shared with the other logger holders.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new ImLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
