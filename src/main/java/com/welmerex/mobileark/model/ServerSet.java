/*
 * Maps OaSetInfo to and from the private "serverset" preferences file, field by field. The guide
 * count is not stored: it is derived from the app's drawable resources on every read. The count
 * also sets the default for showGuide.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务器设置的读写(SharedPreferences "serverset")。
 */
public class ServerSet {

	private static final String PREF_NAME = "serverset";

	public static OaSetInfo getSettingInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		OaSetInfo info = new OaSetInfo();
		info.setIp(sp.getString("ip", ""));
		info.setPort(sp.getInt("port", 0));
		info.setEcid(sp.getString("ecid", ""));
		info.setVpnsangforis(sp.getString("vpnsangforis", "false"));
		info.setVpnsangforIp(sp.getString("vpnsangforIp", ""));
		info.setVpnsangforPort(sp.getString("vpnsangforPort", ""));
		info.setVpnsangforUsername(sp.getString("vpnsangforUsername", ""));
		info.setVpnsangforKey(sp.getString("vpnsangforKey", ""));
		// showGuide defaults to true only when at least one guide drawable exists; a saved value
		// always wins over this default.
		info.setShowGuide(sp.getBoolean("showGuide", guideCount(context) > 0));
		// Stored as a string; saveOaSetInfo never writes it, so it always reflects the resources
		// bundled with the running build.
		info.setGuideCount(String.valueOf(guideCount(context)));
		info.setMdmstatus(sp.getString("mdmstatus", ""));
		return info;
	}

	/**
	 * port is written as an int, matching the getInt read; guideCount is left out on purpose
	 * because it is recomputed on load.
	 */
	public static void saveOaSetInfo(OaSetInfo info, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString("ip", info.getIp());
		editor.putInt("port", info.getPort());
		editor.putString("ecid", info.getEcid());
		editor.putString("vpnsangforis", info.getVpnsangforis());
		editor.putString("vpnsangforIp", info.getVpnsangforIp());
		editor.putString("vpnsangforPort", info.getVpnsangforPort());
		editor.putString("vpnsangforUsername", info.getVpnsangforUsername());
		editor.putString("vpnsangforKey", info.getVpnsangforKey());
		editor.putBoolean("showGuide", info.isShowGuide());
		editor.putString("mdmstatus", info.getMdmstatus());
		editor.commit();
	}

	/**
	 * 引导页张数：应用中按顺序存在的引导图 mobark_guide1..N 的个数
	 */
	private static int guideCount(Context context) {
		// Probes mobark_guide1, mobark_guide2, and so on, and stops at the first name
		// getIdentifier cannot find (it returns 0 then). For example, if guide1 and guide2 exist
		// but guide3 does not, the result is 2. A gap also ends the count: with guide1 and guide3
		// only, the result is 1.
		int count = 0;
		while (context.getResources().getIdentifier("mobark_guide" + (count + 1),
				"drawable", context.getPackageName()) != 0) {
			count++;
		}
		return count;
	}
}
