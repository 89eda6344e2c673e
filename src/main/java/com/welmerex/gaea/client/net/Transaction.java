/*
 * Abstract unit of network work: a subclass performs its request in process, which receives the
 * connection. finished is volatile so that threads other than the looper see it.
 */
package com.welmerex.gaea.client.net;

import com.welmerex.gaea.client.core.conn.BaseConnection;

/**
 * One piece of network work queued on a connection; processed once on the connection's looper
 * thread, after which finished is set.
 */
public abstract class Transaction {
	public volatile boolean finished;

	public abstract void process(BaseConnection connection);
}
