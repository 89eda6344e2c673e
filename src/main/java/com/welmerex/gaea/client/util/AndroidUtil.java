/*
 * Static forwards to AndroidUtils under other names. mainHandler is the same Handler object as
 * AndroidUtils.uiHandler.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.os.Handler;

/**
 * The older name of AndroidUtils, kept by the views that import it.
 */
public class AndroidUtil {
	public static final Handler mainHandler = AndroidUtils.uiHandler;

	public static int getResId(Context context, String name) {
		return AndroidUtils.getResId(context, name);
	}

	public static int dip2px(int dip) {
		return AndroidUtils.dipToPx(dip);
	}
}
