package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * Shares text or images another app sent (Share_ACTION) to the work circle.
 */
public class ShowWorkCirleActivity extends SimpleActivity {

	/**
	 * Opens the work circle post screen with a shared link: type of post, its title, description,
	 * source app, where it came from ("channel"...), picture and link.
	 */
	public static void actionStart(Activity activity, int type, int requestCode, String title, String desc,
			String appName, String from, String imgUrl, String link) {
		Intent intent = new Intent(activity, ShowWorkCirleActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("desc", desc);
		intent.putExtra("appName", appName);
		intent.putExtra("from", from);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("link", link);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.quanzi);
	}
}
