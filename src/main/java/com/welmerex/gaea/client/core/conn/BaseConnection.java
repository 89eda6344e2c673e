/*
 * Runs network tasks one at a time through a looper thread. add records a task and posts it as
 * message 2. release posts message 1 to stop the looper and shuts the HTTP client down on another
 * thread. This class sets only the timeouts and never assigns requests, looperThread or httpClient
 * itself.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Message;

import com.welmerex.gaea.client.core.task.ConnectionTask;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A queue of network tasks run one after another on a looper thread with one HTTP client.
 */
public abstract class BaseConnection {
	public final int type;
	protected ArrayList<ConnectionTask> requests;
	LooperThread looperThread;
	public DefaultHttpClient httpClient;
	protected HttpParams httpParams;
	/** what the tasks are processed with: this connection (its HTTP client) */
	public BaseConnection config;

	protected BaseConnection(int type) {
		this.type = type;
		config = this;
		httpParams = new BasicHttpParams();
		// The connect timeout is 10 s and the socket read timeout is 30 s. They apply to clients
		// built with httpParams.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
	}

	/** Queues the task on the looper thread (waiting up to 2 s for the thread to be ready). */
	public boolean add(ConnectionTask task) {
		requests.add(task);
		// The task is listed before the wait, so it is recorded even if the wait gives up after 2
		// s.
		waitUntilLooping();
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = task;
		looperThread.sendMessage(msg);
		return true;
	}

	/** Stops the looper thread once the queued tasks are done, and closes the HTTP client. */
	public void release() {
		waitUntilLooping();
		Message msg = Message.obtain();
		msg.what = 1;
		looperThread.sendMessage(msg);
		// The list is cleared at once, while the looper may still be running queued tasks.
		requests.clear();
		final DefaultHttpClient client = httpClient;
		// The client is nulled right away, so no new work picks it up while it is being shut down.
		httpClient = null;
		if (client != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// This waits up to 30 s for the queued tasks to finish, then shuts down
						// the connection manager in any case.
						looperThread.join(30000);
					} catch (InterruptedException e) {
						// close anyway
					}
					client.getConnectionManager().shutdown();
				}
			}).start();
		}
	}

	/** A message sent before the thread's looper runs would be lost: wait until it idles. */
	private void waitUntilLooping() {
		// After 2 s the caller goes on and sends the message whatever the thread's state.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			// An idle looper blocks in WAITING or TIMED_WAITING inside its message queue.
			// TERMINATED also returns, because waiting longer cannot change it.
			Thread.State state = looperThread.getState();
			if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING || state == Thread.State.TERMINATED)
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
