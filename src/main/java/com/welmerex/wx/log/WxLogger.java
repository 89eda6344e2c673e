/*
 * Appends each message as a timestamped, level-tagged line to a per-day file in the given folder,
 * and optionally echoes it to android.util.Log. Settings are fixed at construction.
 */
package com.welmerex.wx.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes tagged log lines to a file in a log folder and, when asked, to the console (android.util.Log).
 */
public class WxLogger {

	private final String tag;
	private final String path;
	private final boolean writeToFile;
	private final boolean writeToConsole;

	public WxLogger(String tag, String path, boolean writeToFile, boolean writeToConsole) {
		this.tag = tag;
		this.path = path;
		this.writeToFile = writeToFile;
		this.writeToConsole = writeToConsole;
	}

	public void d(String msg) {
		if (writeToConsole) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
		write("D", msg);
	}

	/**
	 * This tag only prefixes the message text; the console tag and file name still come from the
	 * logger's own tag.
	 */
	public void d(String tag, String msg) {
		d(tag + ": " + msg);
	}

	public void e(String msg) {
		if (writeToConsole) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
		write("E", msg);
	}

	public void e(Throwable tr) {
		StringWriter trace = new StringWriter();
		// The whole stack trace becomes one entry spanning several lines in the file.
		tr.printStackTrace(new PrintWriter(trace));
		e(trace.toString());
	}

	/**
	 * Synchronized so that lines from several threads land whole and in order. A null path, or a
	 * folder that cannot be made, drops the line silently.
	 */
	private synchronized void write(String level, String msg) {
		if (!writeToFile || path == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
		FileWriter out = null;
		try {
			// A logger tagged Encrypt writes Encrypt_ plus the yyyyMMdd local day, so each day
			// starts a new file. Append mode keeps the earlier lines of that day.
			out = new FileWriter(new File(dir, tag + "_" + day + ".log"), true);
			out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException ignored) {
			// a log line that cannot be written is dropped
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
