/*
 * Lists the documents DocDownloadManager reports as downloaded and opens one on tap. initLayout
 * builds one TextView per entry. Each entry is an array whose element 0 is shown as the name and
 * element 1 is the file path. open works out a MIME type from the file name and asks the system to
 * view the file.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

import java.io.File;

/**
 * The downloaded documents, one line each (name and where it was saved); a tap opens one with
 * the app that views its type.
 */
public class DocDownloadedActivity extends SimpleActivity {

	@Override
	public void initLayout() {
		super.initLayout();
		findAllButton();
		titleText.setText(R.string.wc_doc_downloaded);
		LinearLayout list = (LinearLayout) findViewById(R.id.simple_buttons);
		// The rows are built once, when the layout is created, from the manager's list at that
		// moment. An empty list leaves the screen with no rows.
		for (final String[] doc : DocDownloadManager.getInstance().getDownloaded()) {
			TextView line = new TextView(this);
			line.setText(doc[0] + "\n" + doc[1]);
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// doc is final so the click listener can use its path later.
					open(new File(doc[1]));
				}
			});
			list.addView(line);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void open(File file) {
		// The type comes from the name's extension. For example, "plan.pdf" gives "pdf" and then
		// "application/pdf".
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			startActivity(intent);
		} catch (Exception e) {
			// When startActivity throws, for instance because no app handles the type, the user
			// gets a toast instead of a crash.
			showToast(R.string.app_startthird_fail);
		}
	}
}
