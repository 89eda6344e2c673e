/*
 * Displays a place as plain text, with the address on one line and the coordinates below it.
 * actionStart packs the three values into extras, and onCreate reads them back into a single
 * TextView.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The place an article was written at: its name and coordinates (extras latitude, longitude,
 * address).
 */
public class DetailActivity extends Activity {

	public static void actionStart(Activity activity, double latitude, double longitude, String address) {
		Intent intent = new Intent(activity, DetailActivity.class);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("address", address);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Intent in = getIntent();
		// A missing address becomes an empty line, and missing coordinates read as 0. For example,
		// an intent with no extras shows "\n0.0, 0.0".
		text.setText((in.getStringExtra("address") == null ? "" : in.getStringExtra("address")) + "\n"
				+ in.getDoubleExtra("latitude", 0) + ", " + in.getDoubleExtra("longitude", 0));
		setContentView(text);
	}
}
