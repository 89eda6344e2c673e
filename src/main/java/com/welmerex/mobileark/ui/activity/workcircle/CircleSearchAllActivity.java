/*
 * Searches circles by the typed name and lets a tap follow a found circle. The followed list
 * arrives in the intent, grows with each successful follow and is saved locally each time; back
 * returns it whole. The found list and the adapter's names are rebuilt together on each answer, so
 * a row position indexes found directly.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupListResponse;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

/**
 * Searches all circles by name; tapping a found circle not followed yet follows it. Back returns
 * the followed circles (extra CIRCLE_TAB_LIST in, "back_list" out).
 */
public class CircleSearchAllActivity extends Activity {

	private ArrayList<WorkGroupinfo> mine;
	private final ArrayList<WorkGroupinfo> found = new ArrayList<WorkGroupinfo>();
	private ArrayAdapter<String> adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mine = (ArrayList<WorkGroupinfo>) getIntent().getSerializableExtra(WorkCircleFragment.CIRCLE_TAB_LIST);
		// A missing extra starts from an empty followed list, so back still returns a list.
		if (mine == null) {
			mine = new ArrayList<WorkGroupinfo>();
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText key = new EditText(this);
		key.setId(R.id.wc_circle_input);
		root.addView(key);
		Button search = new Button(this);
		search.setId(R.id.wc_circle_send);
		search.setText(android.R.string.search_go);
		root.addView(search);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list);
		setContentView(root);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key is trimmed. An empty key is sent as it is, which leaves what it matches
				// to the server.
				MAWorkGroupManager.searchGroupfromnet(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// found is cleared and refilled before the adapter, which keeps both in
						// the same order.
						found.clear();
						found.addAll(((GetGroupListResponse) msg.obj).groups);
						adapter.clear();
						for (WorkGroupinfo g : found) {
							adapter.add(g.name);
						}
					}
				}, toastHandler, key.getText().toString().trim());
			}
		});
		list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				final WorkGroupinfo circle = found.get(position);
				// A circle already marked followed does nothing, so a second tap sends no second
				// request.
				if ("1".equals(circle.followed)) {
					return;
				}
				MAWorkGroupManager.groupFollowfromnet(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The circle is marked followed locally too, so the same row tapped again
						// is ignored. The whole followed list is then stored again.
						circle.followed = "1";
						mine.add(circle);
						MAWorkGroupManager.getInstance().insertWorkGroupinfos(mine);
						Toast.makeText(CircleSearchAllActivity.this, R.string.work_circle_paid_attention,
								Toast.LENGTH_SHORT).show();
					}
				}, toastHandler, circle.id);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Returns the list even when nothing was followed.
		setResult(RESULT_OK, new Intent().putExtra("back_list", mine));
		super.onBackPressed();
	}

	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(CircleSearchAllActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	};
}
