/*
 * Handles messages on the LooperThread: code 1 quits the loop, and code 2 runs an unfinished
 * Transaction with the owning connection's config. Any other code goes to the default Handler.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.net.Transaction;
import com.welmerex.gaea.client.util.LogUtil;

class MessageHandler extends Handler {
	final LooperThread thread;

	MessageHandler(LooperThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		if (1 == msg.what) {
			// 终止处理
			Looper.myLooper().quit();
		} else if (2 == msg.what) {
			// 处理请求
			try {
				if (msg.obj != null) {
					Transaction tran = (Transaction) msg.obj;
					if (tran != null && !tran.finished) {
						tran.process(thread.connection.config);
					}
				}
			} catch (Throwable e) {
				// Errors from a transaction are logged and swallowed, so the loop keeps serving
				// later messages.
				LogUtil.error(e.getMessage());
			}
		} else {
			super.handleMessage(msg);
		}
	}
}
