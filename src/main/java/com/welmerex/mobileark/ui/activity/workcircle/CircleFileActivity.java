package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A file attached to an article: its name and size (extras file_id, file_name, file_size).
 */
public class CircleFileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		String name = getIntent().getStringExtra("file_name");
		String size = getIntent().getStringExtra("file_size");
		text.setText((name == null ? "" : name) + "\n" + (size == null ? "" : size));
		setContentView(text);
	}
}
