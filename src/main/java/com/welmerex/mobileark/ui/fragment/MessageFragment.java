/*
 * Shows the rows read from the IM store through ImMessageListAdapter and opens the matching screen
 * when one is tapped. Every refresh path ends in reload, which reads all rows again. The broadcast
 * receiver and the EventBus subscription are both set up in onViewCreated and removed in
 * onDestroyView, so updates arrive only while the view exists. reload's null check covers calls
 * made before that.
 */
package com.welmerex.mobileark.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.ArkMessageItem;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.service.event.EventRefreshChannel;
import com.welmerex.mobileark.service.event.EventRefreshNotice;
import com.welmerex.mobileark.service.event.EventRefreshRemind;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.gzgas.mobileark.R;

import de.greenrobot.event.EventBus;

/**
 * The message tab: the conversations and the rows of system messages, to-dos, notices, channels
 * and the work circle (ImMsgModify), latest first; reloaded when shown, when a source reports
 * new data and when the IM store's conversations change (MessageManger.ACTION_NOTICE). A row of
 * system messages, a channel, to-dos or notices opens its screen.
 */
public class MessageFragment extends BaseFragment {

	private ImMessageListAdapter mAdapter;
	/** the IM store's conversations changed */
	private final BroadcastReceiver changed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any change notice reloads the whole list rather than a single row.
			reload();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wc_fragment_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new ImMessageListAdapter(mActivity);
		ListView list = (ListView) view.findViewById(R.id.wc_message_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				open(mAdapter.getItem(position));
			}
		});
		EventBus.getDefault().register(this);
		// Registered through MessageManger but unregistered directly on the activity in
		// onDestroyView; both calls use the same receiver object.
		MessageManger.registerNoticeReceiver(mActivity, changed);
	}

	@Override
	public void onDestroyView() {
		mActivity.unregisterReceiver(changed);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up anything that changed while another screen was in
		// front.
		reload();
	}

	/** Reads the rows again. */
	public void reload() {
		if (mAdapter != null) {
			mAdapter.setSessions(YuntxMsgManger.getInstance(mActivity).searchNearestNotice());
		}
	}

	/** Opens the screen of a row of system messages, a channel (or the subscriptions), to-dos, notices or an IM chat. */
	private void open(YuntxNoticeMsg row) {
		Intent it;
		// Uses the same offsets as the adapter's labels: ARK_BODY_TYPE + 1 opens system messages,
		// + 2 a channel, + 3 to-dos and + 4 notices.
		switch (row.getMessagebodytype() - YuntxMsgManger.ARK_BODY_TYPE) {
		case 1:
			it = new Intent(mActivity, SysMsgActivity.class);
			break;
		case 2:
			it = new Intent(mActivity, ContentListActivity.class);
			// The subscriptions row opens the channel list with no channelcode; any other channel
			// row passes its session id as channelcode.
			if (!ArkMessageItem.SESSION_SUBSCRIBE.equals(row.getSessionid())) {
				it.putExtra("channelcode", row.getSessionid());
			}
			break;
		case 3:
			it = new Intent(mActivity, RemindUndoActivity.class);
			break;
		case 4:
			// Notices are started by NoticeActivity itself, so this case returns before
			// startActivity.
			NoticeActivity.startThis(mActivity, "message");
			return;
		default:
			// Any other kind at or above ARK_BODY_TYPE, such as offset 5 for the circle row, opens
			// nothing.
			if (row.getMessagebodytype() >= YuntxMsgManger.ARK_BODY_TYPE) {
				return;
			}
			it = new Intent(mActivity, MessageChatActivity.class);
			it.putExtra("chatid", row.getSessionid());
			// The chat gets the name the list shows, which is a contact's current name rather than
			// the stored one when known.
			it.putExtra("chatname", mAdapter.nameOf(row));
			it.putExtra("isgroup", row.getIsgroup() == 1);
		}
		startActivity(it);
	}

	/**
	 * EventBus calls onEventMainThread methods on the main thread, so reload can touch the adapter
	 * directly.
	 */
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
