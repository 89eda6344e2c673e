/*
 * Builds a filter bar over a message list inside SimpleActivity's content frame and loads the
 * messages for the chosen filter. The bar position is stored in filter and indexes TYPES when
 * refresh asks the server. Each answer replaces the adapter's data and shows the empty text view
 * when nothing came. Tapping a message opens the detail screen for its article.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.net.obj.workcircle.Filter;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.FilterAdapter;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Work circle messages about the user (replies, likes; mapps.wg.msg.list), opened from a push: a filter
 * bar (all, replies, likes) over the list, newest first; a message opens its article.
 */
public class CircleMessageActivity extends SimpleActivity {

	/** the message types of the filter bar's choices ("0": all) */
	private static final String[] TYPES = { "0", "reply", "like" };
	/**
	 * Labels line up with TYPES by index, and the bar has one column per type, so a new filter
	 * needs an entry in both arrays.
	 */
	private static final int[] LABELS = { R.string.wc_circle_message_all, R.string.wc_circle_message_replies,
			R.string.wc_circle_message_likes };

	private int filter;
	private FilterAdapter filterAdapter;
	private CommonBaseAdapter<WorkGroupMessageinfo> messages;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.quanzi);
		List<Filter> filters = new ArrayList<Filter>();
		for (int label : LABELS) {
			Filter f = new Filter();
			f.filter = getString(label);
			filters.add(f);
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		GridView bar = new GridView(this);
		bar.setNumColumns(TYPES.length);
		filterAdapter = new FilterAdapter(this, filters);
		bar.setAdapter(filterAdapter);
		root.addView(bar);
		// The empty label and the content frame come from the layout SimpleActivity sets up in
		// super.onCreate, so these lookups must come after it.
		empty = (TextView) findViewById(R.id.simple_text);
		empty.setText(R.string.wc_circle_message_none);
		ListView list = new ListView(this);
		// Rows use the platform two-line layout: the push title on top, the article subject below.
		messages = new CommonBaseAdapter<WorkGroupMessageinfo>(this, android.R.layout.simple_list_item_2) {
			@Override
			public void convert(ViewHolder holder, WorkGroupMessageinfo m) {
				((TextView) holder.getView(android.R.id.text1)).setText(m.pushTitle);
				((TextView) holder.getView(android.R.id.text2)).setText(m.subject);
			}
		};
		list.setAdapter(messages);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		((FrameLayout) findViewById(R.id.simple_content)).addView(root);
		bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The new choice is recorded before refresh so the request uses its type. The old
				// messages stay until the answer replaces them.
				filter = position;
				filterAdapter.setSelected(position);
				filterAdapter.notifyDataSetChanged();
				refresh();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CircleMessageActivity.this, CircleDetailActivity.class);
				// Only the article id is passed; the detail screen fetches the rest itself.
				intent.putExtra("detail_circle_id", messages.getItem(position).articleid);
				startActivity(intent);
			}
		});
		refresh();
	}

	/** Loads the messages of the chosen filter again (a push brought news while this screen is open). */
	public void refresh() {
		MAWorkGroupManager.geWorkGroupMsgListfornet(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<WorkGroupMessageinfo> list = ((GetWorkGroupMsgListResponse) msg.obj).mWorkGroupMessageinfo;
				messages.setData(list);
				// An empty answer shows the empty text, and any messages hide it again.
				empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Failures only show a toast, leaving the previous list and the filter highlight
				// in place.
				Toast.makeText(CircleMessageActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}, TYPES[filter], 50, 0L);
	}
}
