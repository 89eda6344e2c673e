/*
 * A singleton that runs each friend-group change through MAContactManager, then reads the groups
 * again before answering the caller's Handler.
 */
package com.welmerex.im.friends;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.MAContactManager;

/**
 * The user's friend groups on the contact server: add, rename, delete. The caller's Handler gets
 * 1093 (done, after the stored groups are read again) or 1094 (obj: the reason), with arg1 1 add,
 * 2 rename, 3 delete.
 */
public class ImFriendsManger {

	public static final int ADD = 1, RENAME = 2, DELETE = 3;

	private static ImFriendsManger instance;

	private final Context mContext;

	private ImFriendsManger(Context context) {
		// Holds the application context when there is one, so the singleton does not keep an
		// activity alive.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ImFriendsManger getInstance(Context context) {
		// The context of the first call is kept; later contexts are ignored.
		if (instance == null) {
			instance = new ImFriendsManger(context);
		}
		return instance;
	}

	public void addGroup(Handler handler, String typename) {
		// A new group has no id yet, so an empty typeid is sent.
		handle(handler, ADD, "", typename);
	}

	public void renameGroup(Handler handler, String typeid, String typename) {
		handle(handler, RENAME, typeid, typename);
	}

	public void delGroup(Handler handler, String typeid, String typename) {
		handle(handler, DELETE, typeid, typename);
	}

	private void handle(final Handler handler, final int op, String typeid, String typename) {
		final MAContactManager contacts = MAContactManager.getContactInstance(mContext);
		final String username = Global.getInstance().getPersonInfo().getAccount();
		// The operation goes to the server as its number in text, "1" to "3".
		contacts.handleFriendType(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what != 1093) {
					// Any answer other than 1093 becomes 1094, with the server handler's obj
					// passed on as the reason.
					reply(handler, 1094, op, msg.obj);
					return;
				}
				// the groups are read again so the stored list matches the server's
				contacts.getFriendType(new Handler() {
					public void handleMessage(Message refreshed) {
						// The caller gets 1093 whatever the refresh returned; only its arrival is
						// awaited.
						reply(handler, 1093, op, null);
					}
				}, username, 0);
			}
		}, username, typeid, typename, "" + op);
	}

	private static void reply(Handler handler, int what, int op, Object obj) {
		// A null handler drops the result silently.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.arg1 = op;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
