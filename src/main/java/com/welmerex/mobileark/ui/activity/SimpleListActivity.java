/*
 * One adapter feeds a list view that is built in code and added to the simple layout's content
 * frame. Subclasses push data through show(), give the two text lines of each item through lines()
 * and may override onItemClick. refreshRow posts a MainService task carrying the row type and
 * channel code in a bundle, and its static form works from any context.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.service.MainService;

import java.util.List;

/**
 * A screen on the plain layout listing items in two lines each (title, then time and summary); a tap
 * on an item calls onItemClick.
 */
public abstract class SimpleListActivity<T> extends SimpleActivity {

	private CommonBaseAdapter<T> mAdapter;

	@Override
	public void initLayout() {
		super.initLayout();
		mAdapter = new CommonBaseAdapter<T>(this, android.R.layout.simple_list_item_2) {
			@Override
			public void convert(ViewHolder holder, T item) {
				// lines() must return at least two entries: index 0 fills text1 and index 1 fills
				// text2.
				String[] lines = lines(item);
				holder.setText(android.R.id.text1, lines[0]).setText(android.R.id.text2, lines[1]);
			}
		};
		ListView list = new ListView(this);
		list.setId(R.id.simple_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to the adapter's item, since the list gets no header
				// rows.
				SimpleListActivity.this.onItemClick(mAdapter.getItem(position));
			}
		});
		((FrameLayout) findViewById(R.id.simple_content)).addView(list);
	}

	/** Shows these items (in place of the ones shown). */
	protected void show(List<T> items) {
		mAdapter.setData(items);
	}

	/**
	 * Has the message tab's row of this kind (a SpecifyRefreshUtil type; a channel's code or null) read
	 * its store again, as after its items were shown and read.
	 */
	protected void refreshRow(int type, String channelCode) {
		refreshRow(this, type, channelCode);
	}

	/** refreshRow for a page that is not a SimpleListActivity (the pad's channel pane) */
	public static void refreshRow(Context context, int type, String channelCode) {
		// Sent under the keys type and channelcode. A null channel code is put into the bundle as
		// null.
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("channelcode", channelCode);
		MainService.doTask(context, MainService.TASK_SPECIFY_REFRESH, b);
	}

	/** The two lines of an item */
	protected abstract String[] lines(T item);

	protected void onItemClick(T item) {
	}
}
