/*
 * Wraps one afinal file download so the object that starts it can also stop it. The handler is
 * kept from the start call and is used by stopDownload.
 */
package com.welmerex.mobileark.biz;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

/**
 * One file download (the afinal downloader underneath), kept so that it can be stopped.
 */
public class DownloadFile {
	private HttpHandler<File> handler;

	public DownloadFile() {
	}

	public DownloadFile(HttpHandler<File> handler) {
		this.handler = handler;
	}

	/** Starts downloading url into path; the callback hears of progress and the end. */
	public HttpHandler<File> startDownloadFileByUrl(String url, String path, AjaxCallBack<File> callback) {
		// Each call replaces the kept handler, so stopDownload only reaches the latest download.
		handler = new FinalHttp().download(url, path, false, callback);
		return handler;
	}

	public void stopDownload() {
		// The handler is null until a download starts (no-argument constructor), and stopping is
		// then a no-op.
		if (handler != null) {
			handler.stop();
		}
	}
}
