/*
 * Lists the document transfers in progress, putting all current downloads first and then all
 * uploads, one TextView each. The lines are read once from the two managers when the layout is
 * built and do not change afterwards.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.manager.DocUploadManager;
import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * The document transfers under way: downloads, then uploads, one line each.
 */
public class FileTransActivity extends SimpleActivity {

	@Override
	public void initLayout() {
		super.initLayout();
		findAllButton();
		titleText.setText(R.string.wc_doc_transfers);
		LinearLayout list = (LinearLayout) findViewById(R.id.simple_buttons);
		// The downloads are added first, so they always sit above the uploads.
		for (String doc : DocDownloadManager.getInstance().getCurrentDownloadTasks(this)) {
			addLine(list, doc);
		}
		for (String doc : DocUploadManager.getInstance().getUpLoadingList_()) {
			addLine(list, doc);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Appends one plain line of text to the given container.
	 */
	private void addLine(LinearLayout list, String text) {
		TextView line = new TextView(this);
		line.setText(text);
		list.addView(line);
	}
}
