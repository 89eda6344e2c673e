/*
 * Keeps one shared manager that fills the inherited request list, background LooperThread and HTTP
 * client, each only if still null after the base constructor. Tasks are queued through the base
 * class, and release resets the shared instance.
 */
package com.welmerex.gaea.client.core.conn;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

import com.welmerex.gaea.client.core.task.ConnectionTask;

/**
 * 进程之间的网络通讯管理. 实现进程之间的网络提交的循环处理.
 */
public class ConnectionManager extends BaseConnection {

	public int compare(String arg0, String arg1) {
		return 0;
	}

	private static ConnectionManager instance;

	/**
	 * 构造方法
	 */
	public ConnectionManager() {
		super(2);
		if (requests == null)
			requests = new ArrayList<>();
		if (looperThread == null) {
			looperThread = new LooperThread(this);
			looperThread.start();
		}
		if (httpClient == null)
			httpClient = new DefaultHttpClient(httpParams);
	}

	public static ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	/**
	 * 加入新元素.
	 */
	@Override
	public boolean add(ConnectionTask jt) {
		super.add(jt);
		return true;
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		super.release();
		// Clearing the instance lets the next getInstance call build a fresh manager after the
		// base resources are released.
		instance = null;
	}

	public int getCount() {
		return requests.size();
	}
}
