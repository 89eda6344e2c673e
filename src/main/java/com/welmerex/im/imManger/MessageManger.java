/*
 * Keeps stored messages, the screens and the conversation list in step. Each incoming or outgoing
 * message is first written through YuntxMsgManger on the caller's own thread, since saveMessage
 * and updateMessages are not queued. It is then posted on the EventBus and announced by the
 * ACTION_NOTICE broadcast. The instance methods handle send results, resending, recalls and read
 * receipts, and each patches rows by message id in every message table. The static posting methods
 * need no instance, but getInstance creates one on first use through init().
 */
package com.welmerex.im.imManger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gzgas.mobileark.R;
import com.welmerex.im.fhim.FhimMessage_send;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.Utils;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Hands stored and received messages to the chat screens: each is stored (YuntxMsgManger), posted
 * on the EventBus (the YuntxBaseMsg itself) and the conversation list is told to refresh
 * ("com.fh.im.notice"). init() binds it to the application at IM start.
 */
public class MessageManger {

	/** Broadcast that the conversations changed. */
	public static final String ACTION_NOTICE = "com.fh.im.notice";

	/**
	 * Created by init() and replaced by every later init() call; getInstance only creates it when
	 * it is still null.
	 */
	private static MessageManger instance;

	private Context mContext;

	private MessageManger(Context context) {
		this.mContext = context;
	}

	public static synchronized void init() {
		// Binds to whatever context Global holds at this moment, so a later call picks up a newer
		// context.
		instance = new MessageManger(Global.getInstance().getContext());
	}

	public static synchronized MessageManger getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	private static YuntxMsgManger store() {
		// Looked up on every call rather than cached, so a database switched to another account by
		// YuntxMsgManger is used at once.
		return YuntxMsgManger.getInstance(Global.getInstance().getContext());
	}

	/** Tells the conversation list to reload. */
	static void refreshNotice() {
		Context context = Global.getInstance().getContext();
		// With no application context yet there is nothing to broadcast through, and the list is
		// simply not told.
		if (context != null) {
			context.sendBroadcast(new Intent(ACTION_NOTICE));
		}
	}

	/** Registers a receiver of ACTION_NOTICE (the conversations changed), not exported from the app. */
	public static void registerNoticeReceiver(Context context, BroadcastReceiver receiver) {
		Utils.registerNotExported(context, receiver, ACTION_NOTICE);
	}

	/** A message sent or received: stored, shown. */
	public static void postReceiveMessage(YuntxBaseMsg msg, boolean isGroup) {
		// The flag must be set before saving because saveMessage uses it to choose the group or
		// person table and the conversation's isgroup value.
		msg.setGroup(isGroup);
		// Saving comes before the EventBus post, so a subscriber that reloads the conversation
		// already finds this message stored.
		store().saveMessage(msg);
		EventBus.getDefault().post(msg);
		refreshNotice();
	}

	/** The messages that came while offline, stored together. */
	public static void postReceiveMessageOffTrans(List<YuntxBaseMsg> msgs) {
		// Each message is saved and posted on its own, but the list is told only once after the
		// whole batch; an empty list still sends one refresh.
		for (YuntxBaseMsg msg : msgs) {
			store().saveMessage(msg);
			EventBus.getDefault().post(msg);
		}
		refreshNotice();
	}

	/** The result of a send: the stored message takes its state, id and time. */
	public void updateMsgAftersendResult(YuntxBaseMsg msg, boolean isGroup) {
		msg.setGroup(isGroup);
		// The timestamp is written as text because the message tables hold times as strings, and
		// readMessages parses them back. The UPDATE runs on all four message tables, and only the
		// row whose messageid matches changes.
		store().updateMessages("messagestate = ?, timestamp = ?", "messageid = ?",
				new Object[] { msg.getMessagestate(), "" + msg.getTimestamp(), msg.getMessageid() });
		EventBus.getDefault().post(msg);
		refreshNotice();
	}

	/** A file that could not be sent (code from the server): marked failed. */
	public void updateMsgAftersendResult_File(YuntxBaseMsg msg, boolean isGroup, int code) {
		// Forcing the send-fail state before the shared update lets the chat show the file as
		// failed, whatever state the message carried.
		msg.setMessagestate(YuntxBaseMsg.ECMESSAGESTATE_SENDFAIL);
		updateMsgAftersendResult(msg, isGroup);
	}

	/** Sends again the user's text messages that are still unsent (after login). */
	public void reSendMessage() {
		// Only messages whose _from equals the logged-in IM account are picked, in the text type
		// with state 1 or -1 (see getUnsentTextMessages).
		String me = GlobalConfig.im_account;
		// The whole list is read before the loop starts, so deleting rows inside the loop does not
		// disturb the iteration.
		for (YuntxBaseMsg msg : store().getUnsentTextMessages(me)) {
			// The stored row is removed before the send, and the text is then sent again to the
			// same session with its user data and private flag.
			store().deleteMessage(msg.getMessageid());
			FhimMessage_send.getInstance().sendTextMessage(me, msg.getSessionid(), msg.getText(), msg.getUserdata(),
					msg.getPrivatemsg());
		}
	}

	/**
	 * A recall ({msgid:"..",command:"delete"}): the recalled message becomes a notice line saying
	 * who recalled it.
	 */
	public void message_Revoke(String content, IMCommNormalMessage msg, boolean online) {
		String msgid;
		try {
			// Any parse failure or missing field throws and is caught below, which quietly drops
			// the command with no change and no refresh.
			JsonObject cmd = new JsonParser().parse(content).getAsJsonObject();
			// Only the delete command is handled here, and every other command returns at once.
			if (!"delete".equals(cmd.get("command").getAsString())) {
				return;
			}
			msgid = cmd.get("msgid").getAsString();
		} catch (Exception e) {
			return;
		}
		// An empty or null sender name falls back to the sender's number as text; for example,
		// sender 1024 with no name gives "1024".
		String who = msg.senderName == null || msg.senderName.length() == 0 ? "" + msg.sender : msg.senderName;
		// The recalled row is turned into a tip line in place, in whichever message table holds
		// that id, keeping its position and time.
		store().updateMessages("messagebodytype = ?, text = ?", "messageid = ?", new Object[] {
				YuntxBaseMsg.MessageBodyType_TipMessaged, String.format(Utils.getString(R.string.im_message_revoked), who), msgid });
		refreshNotice();
	}

	/** A read receipt ({reader:"..",msgid:".."}): the message counts as read by the other side. */
	public void modifyOhterMsgRead(IMCommNormalMessage msg, int privatemsg, String content, String receiver,
			boolean online, boolean trans, long time) {
		try {
			// The receipt's msgid picks the row to mark, and the given time is stored as text in
			// otherreadtime.
			JsonObject receipt = new JsonParser().parse(content).getAsJsonObject();
			store().updateMessages("otherisread = ?, otherreadtime = ?", "messageid = ?", new Object[] {
					YuntxBaseMsg.MSGOTHER_READ, "" + time, receipt.get("msgid").getAsString() });
		} catch (Exception e) {
			// A receipt that cannot be parsed leaves the tables untouched and sends no refresh.
			return;
		}
		refreshNotice();
	}

	/** Read receipts that came while offline. */
	public void modifyOhterMsgReadTrans(List<IMCommNormalMessage> msgs) {
		for (IMCommNormalMessage msg : msgs) {
			// Each stored receipt goes through the single-receipt path as not online and
			// transferred. Each one therefore sends its own refresh.
			modifyOhterMsgRead(msg, msg.privatemsg, msg.content, "" + msg.receiver, false, true, msg.time);
		}
	}
}
