/*
 * Browses one folder of a document library and starts downloads. initLayout picks the library
 * type, which defaults to enterprise, chooses the title and sends GetDocListEvent for the given
 * folder id. A null id stands for the top folder. initHandler turns the GetDocListRsp into rows. A
 * folder row starts a new instance of this screen for that folder, carrying the same type. A
 * document row hands its id, name and url to DocDownloadManager. Moving down a level adds a screen
 * to the stack, and back returns one level up.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.net.event.mcm.GetDocListEvent;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.rsp.mcm.GetDocListRsp;
import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

import org.json.JSONObject;

/**
 * A document library (extra "type": DocumentList.FILE_TYPE value of enterprise, shared or
 * personal files): the documents of one folder (extra "folderid", the top one when absent, with
 * its "foldername" as title). A folder opens in its own screen; a document is downloaded by
 * DocDownloadManager.
 */
public class EnterpriseDocActivity extends SimpleActivity {

	/**
	 * The library type, read once in initLayout. It is passed on to every subfolder screen so the
	 * whole stack stays in one library.
	 */
	private int type;

	@Override
	public void initLayout() {
		super.initLayout();
		findAllButton();
		type = getIntent().getIntExtra("type", DocumentList.FILE_TYPE.ENTERPRISE.getValue());
		// A folder name, which is only given when this screen is a subfolder, takes precedence
		// over the library's own title.
		if (getIntent().hasExtra("foldername")) {
			titleText.setText(getIntent().getStringExtra("foldername"));
		} else if (type == DocumentList.FILE_TYPE.SHARE.getValue()) {
			titleText.setText(R.string.wc_doc_share);
		} else if (type == DocumentList.FILE_TYPE.PERSON.getValue()) {
			titleText.setText(R.string.wc_doc_person);
		} else {
			titleText.setText(R.string.wc_doc_enterprise);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no folderid extra the event gets null, which is how the top folder is requested.
		sendHttpMsg(new GetDocListEvent(type, getIntent().getStringExtra("folderid")), new GetDocListRsp());
	}

	@Override
	public void initHandler(Message msg) {
		// Only list responses are handled here; any other message is ignored.
		if (msg.obj instanceof GetDocListRsp) {
			GetDocListRsp rsp = (GetDocListRsp) msg.obj;
			// On failure the server's message is shown and any rows already on screen are left as
			// they are.
			if (!rsp.isOK()) {
				showToast(rsp.getResultmessage());
				return;
			}
			LinearLayout list = (LinearLayout) findViewById(R.id.simple_buttons);
			// Cleared first so a second response replaces the rows instead of adding to them.
			list.removeAllViews();
			for (final JSONObject doc : rsp.getDocs()) {
				// Only the exact string "1" marks a folder. A missing or other value makes the
				// entry a document.
				final boolean folder = "1".equals(doc.optString("isfolder"));
				TextView line = new TextView(this);
				// Folders are shown with a trailing "/". For example, a folder "Reports" appears
				// as "Reports/".
				line.setText(doc.optString("name") + (folder ? "/" : ""));
				line.setPadding(0, 16, 0, 16);
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (folder) {
							Intent it = new Intent(EnterpriseDocActivity.this, EnterpriseDocActivity.class);
							it.putExtra("type", type);
							it.putExtra("folderid", doc.optString("docid"));
							it.putExtra("foldername", doc.optString("name"));
							startActivity(it);
						} else {
							// The download is started by the manager. This screen only confirms it
							// with a toast and does not track its progress.
							DocDownloadManager.getInstance().download(doc.optString("docid"), doc.optString("name"),
									doc.optString("url"));
							Toast.makeText(EnterpriseDocActivity.this,
									getString(R.string.doc_download_started, doc.optString("name")), Toast.LENGTH_SHORT).show();
						}
					}
				});
				list.addView(line);
			}
			// An empty folder gets one explanatory line in place of rows.
			if (rsp.getDocs().isEmpty()) {
				TextView empty = new TextView(this);
				empty.setText(R.string.doc_empty_folder);
				list.addView(empty);
			}
		}
	}
}
