/*
 * Fetches one article by the id in the intent and shows it as plain text: subject, body, then one
 * line per reply. On success it also publishes the article through the static field and sets
 * RESULT_OK, so the caller should read the field only after an OK result. A failure only shows the
 * server's message.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;

/**
 * One article in full with all its replies (extra detail_circle_id). Going back hands the article
 * as read now to the feed (requestResultForBack, RESULT_OK), so its row shows the same.
 */
public class CircleDetailActivity extends Activity {

	/** The article as this screen last read it, for the feed that opened it. */
	public static WorkGroupArticleinfo requestResultForBack;

	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		setContentView(text);
		MAWorkGroupManager.getGroupArticleDetailfromnet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WorkGroupArticlesinfo page = (WorkGroupArticlesinfo) msg.obj;
				// An empty page returns before the result is set, so the caller gets the default
				// cancelled result and the static field keeps whatever an earlier screen left
				// there.
				if (page.workGroupArticleinfos.isEmpty()) {
					return;
				}
				WorkGroupArticleinfo a = page.workGroupArticleinfos.get(0);
				requestResultForBack = a;
				setResult(RESULT_OK);
				StringBuilder sb = new StringBuilder();
				sb.append(a.subject == null ? "" : a.subject).append('\n').append(a.content == null ? "" : a.content);
				for (WorkGroupArticleReplayinfo r : a.workGroupArticleReplayinfos) {
					// A reply's author falls back to the user id when no name came. For example,
					// subject "A", body "B" and one reply "hi" by an unnamed user u1 give
					// "A\nB\nu1: hi".
					sb.append('\n').append(r.getRuid().name == null ? r.getRuid().userid : r.getRuid().name)
							.append(": ").append(r.rpcontent);
				}
				text.setText(sb.toString());
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(CircleDetailActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}, getIntent().getStringExtra("detail_circle_id"), 0);
	}
}
