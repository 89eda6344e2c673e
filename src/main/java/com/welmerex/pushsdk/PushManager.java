/*
 * Each start runs one background thread that connects, greets the server and reads lines until the
 * stream ends. It then sleeps RETRY_MS and tries again while running stays true, and every
 * non-blank line is rebroadcast to the app. That thread and the callers share state: running is
 * volatile for the loop check, and socket and channel change under the instance lock, so
 * stopPushService can close the live socket to break a blocked read. initPush must come before a
 * start, because start reads tcpUrl when it is called.
 */
package com.welmerex.pushsdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.pushsdk.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * The push channel. Vendor push services (Huawei, Xiaomi) are not available, so messages always
 * come over the push server's TCP channel (tcpUrl, "host:port" or "tcp://host:port"): after
 * connecting, the client sends one line "HELLO <esn>", then every line the server sends is one
 * message ("content##pushid##type"), handed to the app as the broadcast
 * "<package>.com.welmerex.sdk.push.message" with the extras "messagecontent" and "pushtype" (TCP).
 * A lost connection is tried again every RETRY_MS while the service runs. The caller's handler
 * gets what 0 when connected, or what 1 with the error text when the first attempt fails.
 */
public class PushManager {

	public static final String ACTION_SUFFIX = ".com.welmerex.sdk.push.message";
	/**
	 * 30 seconds between attempts, counted after a failed attempt and also after a connection ends
	 * normally.
	 */
	public static final long RETRY_MS = 30 * 1000;
	/**
	 * Limits only the connect. No read timeout is set, so a silent server keeps the thread waiting
	 * until the socket is closed.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static PushManager instance;

	private String pushUrl = "";
	private String tcpUrl = "";
	private String esn = "";
	/**
	 * volatile because the channel thread reads it while callers on other threads set it.
	 */
	private volatile boolean running;
	private Thread channel;
	private Socket socket;

	private PushManager() {
	}

	public static synchronized PushManager getPushInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * pushUrl: the push server's web address (kept), tcpUrl: its message channel, esn: this
	 * device's id. The two flags after tcpUrl are the vendor SDK's and play no part here.
	 */
	public void initPush(Context context, String pushUrl, String tcpUrl, boolean useVendorChannel,
			boolean showNotification, String esn, boolean consoleLog, boolean fileLog) {
		this.pushUrl = pushUrl == null ? "" : pushUrl;
		this.tcpUrl = tcpUrl == null ? "" : tcpUrl;
		this.esn = esn == null ? "" : esn;
		// The two addresses are also saved in preferences; esn is kept only in memory.
		Utils.savePreference(context, "pushUrl", this.pushUrl);
		Utils.savePreference(context, "tcpUrl", this.tcpUrl);
	}

	/** Whether Xiaomi push may be used; without its service the TCP channel serves anyway. */
	public void setSupportMIPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "mipush", String.valueOf(support));
	}

	/** Whether Huawei push may be used; without its service the TCP channel serves anyway. */
	public void setSupportHWPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "hwpush", String.valueOf(support));
	}

	public void startPushService(Activity activity, Handler callback, Activity current) {
		start(activity.getApplicationContext(), callback);
	}

	/** channel: the channel asked for (TCP, HUAWEI, ...); every channel is served over TCP here. */
	public void startPushService(String channel, Context context, Handler callback) {
		start(context.getApplicationContext(), callback);
	}

	private synchronized void start(final Context app, final Handler callback) {
		// A second start while running is ignored, so one run has at most one channel thread.
		if (running) {
			return;
		}
		final InetSocketAddress address = address(tcpUrl);
		if (address == null) {
			// An unusable address, for example "host" with no port, is reported as what 1 at once
			// and no thread is started.
			report(callback, 1, "push channel address missing: " + tcpUrl);
			return;
		}
		running = true;
		channel = new Thread("PushChannel") {
			@Override
			public void run() {
				// Only the first attempt reports to the callback, as success or failure; later
				// reconnects go only to the log.
				boolean first = true;
				while (running) {
					try {
						listen(app, address, first ? callback : null);
					} catch (IOException e) {
						ArkPushLogUtil.getInstance().getLogger().d("push channel: " + e.getMessage());
						if (first) {
							report(callback, 1, "push channel: " + e.getMessage());
						}
					}
					first = false;
					try {
						// The sleep follows both a failure and a normal end of the stream. An
						// interrupt from stopPushService ends the thread here.
						Thread.sleep(RETRY_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		channel.setDaemon(true);
		channel.start();
	}

	public synchronized void stopPushService(Context context) {
		running = false;
		// Closing the socket makes a blocked connect or readLine throw, and the interrupt ends a
		// pending sleep, so the thread stops in either case.
		closeSocket();
		if (channel != null) {
			channel.interrupt();
			channel = null;
		}
	}

	/** Removes the notifications the push messages put up. */
	public void cleanallNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	private void listen(Context app, InetSocketAddress address, Handler connected)
			throws IOException {
		Socket s = new Socket();
		synchronized (this) {
			// The socket is stored under the lock before connecting, so a stop during the connect
			// can still close it.
			socket = s;
		}
		try {
			s.connect(new InetSocketAddress(address.getHostString(), address.getPort()),
					CONNECT_TIMEOUT);
			OutputStream out = s.getOutputStream();
			// The greeting goes out before any line is read; an empty esn still sends "HELLO "
			// followed by a newline.
			out.write(("HELLO " + esn + "\n").getBytes("UTF-8"));
			out.flush();
			// Reported only after the greeting is flushed, so what 0 means the server was reached
			// and greeted.
			report(connected, 0, null);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			// running is checked only between lines; a read blocked on a quiet server returns only
			// when the socket closes.
			while (running && (line = in.readLine()) != null) {
				// Blank and whitespace-only lines are skipped, and the others are delivered
				// trimmed.
				if (line.trim().length() > 0) {
					deliver(app, line.trim());
				}
			}
		} finally {
			synchronized (this) {
				// The field is cleared only if it still holds this socket, so the socket of a
				// newer connection is never cleared.
				if (socket == s) {
					socket = null;
				}
			}
			s.close(); // its own socket: a channel started after a stop keeps the new one
		}
	}

	private void deliver(Context app, String content) {
		Intent intent = new Intent(app.getPackageName() + ACTION_SUFFIX);
		intent.putExtra("messagecontent", content);
		intent.putExtra("pushtype", "TCP");
		// Limited to this package, so only the app's own receivers see the messages.
		intent.setPackage(app.getPackageName());
		app.sendBroadcast(intent);
	}

	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
			socket = null;
		}
	}

	private static void report(Handler h, int what, String text) {
		if (h != null) {
			Message m = h.obtainMessage(what, text);
			h.sendMessage(m);
		}
	}

	/** "host:port" or "scheme://host:port[/...]", not yet looked up; null when no port is given. */
	static InetSocketAddress address(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		String u = url.trim();
		try {
			URI uri = URI.create(u.contains("://") ? u : "tcp://" + u);
			if (uri.getHost() == null || uri.getPort() <= 0) {
				return null;
			}
			// The lookup happens on the channel thread, when listen builds a new address from the
			// host string and port.
			return InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
