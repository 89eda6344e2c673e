/*
 * Pairs a file check with UmsAgent.reportLogs. The file is deleted only when reportLogs returns
 * true, so a failed send leaves the file for a later run.
 */
package com.welmerex.gaea.client.error.report;

import android.content.Context;

import com.welmerex.gaea.client.util.CommonUtils;

import java.io.File;

/**
 * Runs on UmsAgent's log thread: sends the saved crash log, removes it once it has been sent,
 * then ends the process when asked to.
 */
class LogSendTask implements Runnable {
	private final Context context;
	private final boolean kill;

	LogSendTask(Context context, boolean kill) {
		this.context = context;
		this.kill = kill;
	}

	@Override
	public void run() {
		File saved = new File(CommonUtils.getStoragePath("data", "emperrorlog_"));
		// exists is checked first, so reportLogs is not called when no saved log is present.
		if (saved.exists() && UmsAgent.reportLogs(context, true))
			saved.delete();
		// The process is killed whether or not the send worked, and only after reportLogs has
		// returned.
		if (kill)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
}
