/*
 * Lazily creates one shared holder for a WxLogger named "ChannelLog" under the channel log root
 * path. ConfigUtil's file and console flags are read once, at construction.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class ChannelLogUtil {
	private static ChannelLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("ChannelLog",AppConstant.getChannelLogRootPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private ChannelLogUtil() {

	}

	public static ChannelLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// Locks on HttpLogUtil.class, the monitor shared by all of these logger holders.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new ChannelLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
