/*
 * Shows one channel's contents as a list on the pad. onCreate reads the channel code from the
 * arguments. onCreateView builds the adapter, publishes the code in the static channelCode, then
 * loads the contents and marks them read. It also registers a receiver that reloads on every
 * new-message broadcast. Tapping a row opens it through ContentListActivity. The receiver goes
 * with the view, and channelCode is cleared on destroy only while it still names this channel.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.service.SpecifyRefreshUtil;
import com.welmerex.mobileark.ui.activity.SimpleListActivity;
import com.welmerex.util.Utils;

/**
 * The pad's channel content pane: the contents of its channel (argument "channelcode"), as
 * ContentListActivity lists them on a phone, read once shown and as new ones come in. channelCode
 * is the channel it shows (null when none is open), so a new message of that channel needs no alert.
 */
public class ContentPadFragment extends BasePadFragment {

	/**
	 * Static and shared by every instance: the last pane to create its view sets it.
	 */
	public static String channelCode;
	/** the channel of this pane */
	private String code;
	private CommonBaseAdapter<ContentInfo> adapter;

	/** While the pane is shown, ChannelMessageManager's new contents are listed at once and read, as on a phone */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	public static ContentPadFragment newInstance(String channelCode) {
		ContentPadFragment page = new ContentPadFragment();
		Bundle args = new Bundle();
		args.putString("channelcode", channelCode);
		page.setArguments(args);
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getArguments() == null ? null : getArguments().getString("channelcode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// simple_list_item_2 supplies text1 and text2; contentLines must return at least two
		// entries, since both [0] and [1] are read.
		adapter = new CommonBaseAdapter<ContentInfo>(getActivity(), android.R.layout.simple_list_item_2) {
			@Override
			public void convert(ViewHolder holder, ContentInfo item) {
				String[] lines = ContentListActivity.contentLines(item);
				holder.setText(android.R.id.text1, lines[0]).setText(android.R.id.text2, lines[1]);
			}
		};
		// Set before the first load, so the channel counts as open from then on.
		channelCode = code;
		// load uses the adapter, so it runs only after the adapter exists; the receiver is
		// registered after that, so no broadcast can call load earlier.
		load();
		Utils.registerNotExported(getActivity(), mReceiver, ChannelMessageManager.CHANNEL_ON_NEW_IM_MESSAGE_ACTION);
		ListView list = new ListView(getActivity());
		// With an id, the framework can save and restore the list's state.
		list.setId(R.id.simple_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContentListActivity.open(getActivity(), adapter.getItem(position));
			}
		});
		return list;
	}

	/** Lists the channel's contents and marks them read */
	private void load() {
		ChannelDB store = ChannelDB.getInstance();
		// setData replaces every row, so each reload redraws the whole list from the store.
		adapter.setData(store.queryContents(code));
		store.setRead(code);
		// After setRead, the channel's row in the message list is refreshed from local data.
		SimpleListActivity.refreshRow(getActivity(), SpecifyRefreshUtil.TYPE_REFRESH_CHANNEL_LOCAL, code);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView: each time a view is made the receiver is
		// registered once, and each time it is destroyed the receiver is removed once.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears only this pane's own code, so a newer pane's channel stays marked as open.
		if (TextUtils.equals(channelCode, code)) {
			channelCode = null;
		}
	}
}
