package com.welmerex.mobileark.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.mobileark.service.event.EventRefreshChannel;
import com.welmerex.mobileark.service.event.EventRefreshNotice;
import com.welmerex.mobileark.service.event.EventRefreshRemind;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.gzgas.mobileark.R;

import de.greenrobot.event.EventBus;

/**
 * The message tab: the conversations and the rows of system messages, to-dos, notices, channels
 * and the work circle (ImMsgModify), latest first; reloaded when shown and when a source reports
 * new data.
 */
public class MessageFragment extends BaseFragment {

	private ImMessageListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wc_fragment_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new ImMessageListAdapter(mActivity);
		((ListView) view.findViewById(R.id.wc_message_list)).setAdapter(mAdapter);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	/** Reads the rows again. */
	public void reload() {
		if (mAdapter != null) {
			mAdapter.setSessions(YuntxMsgManger.getInstance(mActivity).searchNearestNotice());
		}
	}

	public void onEventMainThread(EventRefreshChannel event) {
		reload();
	}

	public void onEventMainThread(EventRefreshSysMsg event) {
		reload();
	}

	public void onEventMainThread(EventRefreshRemind event) {
		reload();
	}

	public void onEventMainThread(EventRefreshNotice event) {
		reload();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
