package com.welmerex.imsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.imsdk.network.impl.ApiResponse;
import com.welmerex.imsdk.network.impl.DownloadBackgroundProcessor;
import com.welmerex.imsdk.network.impl.HttpClientImpl;
import com.welmerex.mos.contact.config.GlobalConfig;

/**
 * Connection state of the IM server API: its address (from the contact login reply), the user id
 * (the IM account) and the session secret given by the IM login.
 */
public class IMCommService {

	public static final IMCommService instance = new IMCommService();

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final HttpClientImpl httpClient = new HttpClientImpl();
	private final DownloadBackgroundProcessor.Manager downloadThreads = new DownloadBackgroundProcessor.Manager(2);
	private volatile String userSec = "";
	private volatile long lastReceiveMsgTimestamp;

	private IMCommService() {
	}

	/** Base address of the IM API, without a trailing slash; "" when none is known. */
	public String getIMServerApiUrl() {
		String url = GlobalConfig.im_serverurl;
		if (url == null) {
			return "";
		}
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	public int getUserId() {
		try {
			return Integer.parseInt(GlobalConfig.im_account);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getUserSec() {
		return userSec;
	}

	public void setUserSec(String sec) {
		this.userSec = sec == null ? "" : sec;
	}

	/** Sends one API request; call it off the main thread. */
	public ApiResponse iothread_sendApiRequest(String uri, String body) {
		return httpClient.sendApiRequest(uri, body);
	}

	public void runOnUI(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/** Records when the server last answered (or a send ended). */
	public void setLastReceiveMsgTimestamp() {
		lastReceiveMsgTimestamp = System.currentTimeMillis();
	}

	/** The threads that carry IM file uploads and downloads. */
	public DownloadBackgroundProcessor.Manager getDownloadThreadMng() {
		return downloadThreads;
	}
}
