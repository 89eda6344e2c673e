// Stand-in for the Geetest captcha SDK the gaea captcha facade ExmobiSdkGeeEngine calls by name.
// The captcha service is not available: no dialog opens and every show is answered through the
// facade as not validated (code 0, the challenge given, no validate or seccode).
package com.welmerex.exmobi.geetest;

import android.content.Context;

import com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine;

public class ExmobiSdkGee {

	public static void show(Context context, String gt, String challenge, Boolean success, Boolean https,
			String language) {
		ExmobiSdkGeeEngine.setShowResponse(0, challenge, null, null);
	}
}
