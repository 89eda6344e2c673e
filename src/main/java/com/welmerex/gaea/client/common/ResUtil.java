/*
 * Finds a string resource id from a name built as "R.string." plus the given name, then reads its
 * text through the given context.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;

import com.welmerex.gaea.client.util.AndroidUtils;

/**
 * App strings by resource name; a missing name reads as "".
 */
public class ResUtil {

	public static String getString(String name, Context context) {
		int id = AndroidUtils.getResId(context, "R.string." + name);
		return id == 0 ? "" : context.getString(id);
	}
}
