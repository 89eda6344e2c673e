package com.welmerex.mobileark.ui.activity.mcm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * The downloaded documents, one line each (name and where it was saved).
 */
public class DocDownloadedActivity extends SimpleActivity {

	@Override
	public void initLayout() {
		super.initLayout();
		findAllButton();
		titleText.setText(R.string.wc_doc_downloaded);
		LinearLayout list = (LinearLayout) findViewById(R.id.simple_buttons);
		for (String[] doc : DocDownloadManager.getInstance().getDownloaded()) {
			TextView line = new TextView(this);
			line.setText(doc[0] + "\n" + doc[1]);
			list.addView(line);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
