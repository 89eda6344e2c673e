/*
 * Process-wide handler for uncaught exceptions. init installs the single instance as the default
 * handler and remembers the previous one. On a crash, uncaughtException writes the report built by
 * crashReport to the system log, then passes the same thread and exception to the remembered
 * handler.
 */
package com.welmerex.mobileark.crash;

import android.content.Context;
import android.os.Build;

import com.welmerex.Logger.ArkSysLogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception (with the device and app version) in the system log file, then
 * hands it on to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily under the class lock by getInstance, so all callers share one handler and one
	 * saved previous handler.
	 */
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a repeated init. Without this check, a second call would save this
		// handler as defaultHandler, and uncaughtException would then call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			ArkSysLogUtil.getInstance().getLogger().e(crashReport(thread, ex));
		} catch (Throwable ignored) {
			// the crash itself must still reach the default handler
		}
		// When no handler was installed before, the exception stops here, after being logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private String crashReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder("CRASH in thread ").append(thread.getName());
		sb.append("\nmodel=").append(Build.MODEL).append(" sdk=").append(Build.VERSION.SDK_INT);
		// The app version is added only when init supplied a context; if the lookup fails, the
		// version is simply left out.
		if (context != null) {
			try {
				sb.append(" app=").append(context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (Exception ignored) {
				// version unknown
			}
		}
		StringWriter trace = new StringWriter();
		// The full stack trace, causes included, follows the header after a newline.
		ex.printStackTrace(new PrintWriter(trace));
		return sb.append('\n').append(trace).toString();
	}
}
