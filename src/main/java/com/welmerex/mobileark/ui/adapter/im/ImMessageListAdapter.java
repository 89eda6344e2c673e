package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list of chat sessions (one row per person or group chat, by its name). Keeps, for every
 * list that shows sessions, the details of the people chatted with (by IM account) and whether
 * each group chat is muted ("true"/"false", by group id).
 */
public class ImMessageListAdapter extends BaseAdapter {
	/** IM account -> that person's contact details */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();
	/** group id -> "true" when the group chat's notices are muted */
	public static HashMap<String, String> noticeDisturbMap = new HashMap<String, String>();

	private final Context context;
	private final List<YuntxNoticeMsg> sessions = new ArrayList<YuntxNoticeMsg>();

	public ImMessageListAdapter(Context context) {
		this.context = context;
	}

	public void setSessions(List<YuntxNoticeMsg> list) {
		sessions.clear();
		if (list != null) {
			sessions.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public YuntxNoticeMsg getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_1, parent, false));
		YuntxNoticeMsg msg = getItem(position);
		String name = msg.getSessionname();
		if (msg.getIsgroup() == 0 && persondetail.containsKey(msg.getSessionid())) {
			name = persondetail.get(msg.getSessionid()).mName;
		}
		tv.setText(name);
		return tv;
	}
}
