/*
 * Defines the callbacks through which the IM store passes its events to a listener. Several events
 * come in two overloads, with and without their data, such as IMStore_onNewMsg() and
 * IMStore_onNewMsg(msg), and IMStore_onGetOfflineMsgs with and without the list. Every implementer
 * must supply all of them, including both forms of each overloaded event.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

import java.util.List;

/**
 * What the IM store reports to the app: connection and login, messages sent and received,
 * read receipts, input status, group changes. Called on the main thread.
 */
public interface IMStoreBasicListener {

	void IMStore_onDialogChanged();

	void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> messageOff);

	void IMStore_onInputStatusChanged(int userid, int status);

	void IMStore_onMsgOtherRead(int user, long[] msgids);

	void IMStore_onMsgReadedChanged(int user, long[] msgids);

	void IMStore_onMsgSendProgress(IMCommNormalMessage msg, int sendproc, long transedsize);

	void IMStore_onMsgSent(IMCommNormalMessage msg, int respcode, String errcode);

	void IMStore_onMsgReadedChanged();

	void IMStore_onNewMsg();

	void IMStore_onNewMsg(IMCommNormalMessage msg);

	void IMStore_onSelfStatusChange(int im_status, int p2p_status, int forward);

	void IMStore_onOnlineStatusChanged();

	void IMStore_onConnecting();

	void IMStore_onConnectResult(boolean result);

	void IMStore_onConnectionClosed();

	void IMStore_onLoginResult(int result, String err);

	void IMStore_onGetOfflineMsgs();

	void IMStore_onKickoff(String reason);

	void IMStore_onGroupChanged(long groupid);
}
