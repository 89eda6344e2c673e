// Stand-in for the gaea engine's file picker activity: without the engine's file browser it
// returns no file.
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HomeActivity extends Activity {

	public static void launchForResult(Activity activity, int requestCode, String type) {
		if (activity == null)
			return;
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
