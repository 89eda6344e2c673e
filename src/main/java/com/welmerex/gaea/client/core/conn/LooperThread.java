/*
 * Runs an Android message loop on its own thread and passes its messages to a MessageHandler bound
 * to that loop. Messages sent before the loop starts or after it ends are dropped.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.util.LogUtil;

/**
 * 消息循环
 */
class LooperThread extends Thread {

	final BaseConnection connection;

	private boolean ready;

	private Handler handler;

	public LooperThread(BaseConnection connection) {
		super();
		this.connection = connection;
	}

	/**
	 * 停止线程
	 */
	public void kill() {
		Handler h = handler;
		if (h != null)
			h.getLooper().quit();
	}

	/**
	 * 发送消息
	 */
	public void sendMessage(Message message) {
		if (ready && handler != null)
			handler.sendMessage(message);
	}

	@Override
	public void run() {
		try {
			Looper.prepare();
			this.handler = new MessageHandler(this);
			// Marks the loop open for sendMessage; it turns false again once a quit makes
			// Looper.loop() return.
			ready = true;
			Looper.loop();
			ready = false;
		} catch (Throwable e) {
			LogUtil.error(e.getMessage());
		}
	}
}
