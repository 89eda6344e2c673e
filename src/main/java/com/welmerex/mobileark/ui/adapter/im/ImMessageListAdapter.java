/*
 * Turns the conversation rows read from the IM store into list rows. Each row shows a fixed label
 * for the message tab's aggregate kinds, a contact's current name for a one-to-one chat, or else
 * the stored session name. setSessions replaces the rows and redraws twice: at once, and again
 * when ContactForwardInfoHelper posts to the given handler. The static maps are shared by every
 * instance and outlive it, so details gathered for one list serve the others.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.ArkMessageItem;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mos.contact.enterprise.ContactForwardInfoHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The list of chat sessions (one row per person or group chat, by its name, and the message tab's
 * rows of system messages, to-dos, notices, channels and the circle), each with its last text,
 * time and unread count. Keeps, for every
 * list that shows sessions, the details of the people chatted with (by IM account, fetched
 * through ContactForwardInfoHelper for the rows shown) and whether each group chat is muted
 * ("true"/"false", by group id). A person's row carries that person's name.
 */
public class ImMessageListAdapter extends BaseAdapter {
	/** IM account -> that person's contact details */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();
	/** group id -> "true" when the group chat's notices are muted */
	public static HashMap<String, String> noticeDisturbMap = new HashMap<String, String>();

	private final Context context;
	/**
	 * A private copy, so the caller's list can change without touching the rows until the next
	 * setSessions.
	 */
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
		// new Handler() binds to the calling thread's Looper, so setSessions must run on a thread
		// that has one, normally the main thread. Any message posted to it just redraws, showing
		// whatever persondetail holds by then.
		ContactForwardInfoHelper.getInstance(context).getChatForwardInfo(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		});
	}

	/** The name of a conversation: the person's (persondetail) or else the stored one */
	public String nameOf(YuntxNoticeMsg msg) {
		// Only one-to-one chats (isgroup 0) take the contact's name; a group, or a person not yet
		// in persondetail, keeps the stored session name.
		if (msg.getIsgroup() == 0 && persondetail.containsKey(msg.getSessionid())) {
			return persondetail.get(msg.getSessionid()).mName;
		}
		return msg.getSessionname();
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
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(R.layout.mobark_message_list_item, parent, false);
		YuntxNoticeMsg msg = getItem(position);
		String name = nameOf(msg);
		// A nonzero label wins over the name, e.g. the to-do row always shows the to-do string
		// whatever its session name is.
		int label = rowLabel(msg);
		((TextView) row.findViewById(R.id.message_item_name)).setText(label != 0 ? context.getString(label) : name);
		((TextView) row.findViewById(R.id.message_item_text)).setText(msg.getText());
		String time = "";
		try {
			// ordertime is kept as epoch milliseconds in text. A null, non-numeric or non-positive
			// value leaves the time blank, since Long.parseLong throws NumberFormatException for
			// null too.
			long ms = Long.parseLong(msg.getOrdertime());
			if (ms > 0) {
				time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
			}
		} catch (NumberFormatException e) {
			// no time kept
		}
		((TextView) row.findViewById(R.id.message_item_time)).setText(time);
		TextView unread = (TextView) row.findViewById(R.id.message_item_unread);
		unread.setText(String.valueOf(msg.getUnreadcount()));
		// The count badge is hidden at zero or below and shown with the number otherwise.
		unread.setVisibility(msg.getUnreadcount() > 0 ? View.VISIBLE : View.GONE);
		return row;
	}

	/** The name of a message-tab row of a kind (system messages, to-dos ...), 0 for a conversation or channel */
	private static int rowLabel(YuntxNoticeMsg msg) {
		// Kinds are stored as offsets above ARK_BODY_TYPE: a body type of ARK_BODY_TYPE + 3 gives
		// offset 3, the to-do label. Conversations have smaller types, so their offset is negative
		// and falls through to 0.
		switch (msg.getMessagebodytype() - YuntxMsgManger.ARK_BODY_TYPE) {
		case 1:
			return R.string.more_notify_system;
		case 2:
			// Of the channel rows, only the subscriptions aggregate gets a fixed label; a single
			// channel shows its own session name.
			return ArkMessageItem.SESSION_SUBSCRIBE.equals(msg.getSessionid()) ? R.string.message_row_subscriptions : 0;
		case 3:
			return R.string.more_notify_todo;
		case 4:
			return R.string.more_notify_affiche;
		case 5:
			return R.string.quanzi;
		default:
			return 0;
		}
	}
}
