/*
 * Runs a small FTP server as an Android service. onStartCommand starts one listener thread, and
 * run() accepts connections on the configured port, giving each one a Session on its own thread. A
 * Session reads CRLF command lines and refuses everything except USER, PASS and QUIT until login.
 * It maps client paths onto the external storage folder through resolve, which rejects any
 * canonical path outside that folder. Data moves only over a one-shot passive socket that PASV
 * opens and transfer closes. The static running flag and the synchronized sessions set are shared
 * between the listener, the session threads and onDestroy.
 */
package be.mirenia.swiftp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.welmerex.mobileark.model.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The FTP server: while started it serves the external storage on the port of its settings
 * (isAnonymous, username, password, portNum; see SettingActivity), passive mode only. Commands:
 * USER PASS SYST FEAT TYPE NOOP PWD CWD CDUP PASV LIST NLST RETR STOR DELE MKD RMD SIZE QUIT.
 */
public class FTPServerService extends Service implements Runnable {

	private static final String TAG = "FTPServerService";
	private static final String PREFS = "swiftp_settings";

	/**
	 * Volatile because onDestroy writes it on the main thread while the listener loop and the
	 * widget read it from other threads; it becomes true only after the listen socket has bound.
	 */
	private static volatile boolean running = false;
	/**
	 * Set in onCreate so getSettings still finds a Context when Global's context is null; before
	 * any onCreate, a null Global context makes getSettings throw NullPointerException.
	 */
	private static Context appContext;

	private ServerSocket listenSocket;
	private Thread serverThread;
	private File root;
	/**
	 * Session threads remove themselves while onDestroy iterates, so iteration is guarded by
	 * synchronized(sessions) as well.
	 */
	private final Set<Session> sessions = Collections.synchronizedSet(new HashSet<Session>());

	public static SharedPreferences getSettings() {
		Context c = Global.getInstance().getContext() != null ? Global.getInstance().getContext() : appContext;
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated start requests from opening a second listener; onDestroy
		// resets serverThread.
		if (serverThread == null) {
			root = Environment.getExternalStorageDirectory();
			serverThread = new Thread(this, TAG);
			serverThread.start();
		}
		// START_STICKY makes the system recreate a killed service; the new instance starts a fresh
		// listener thread.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cleared before the socket is closed, so the IOException this causes in accept is taken
		// as a stop and not logged.
		running = false;
		try {
			if (listenSocket != null) {
				// Closing the listen socket makes the blocked accept throw, which ends run.
				listenSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		// Closing each control socket makes its readLine throw; each session's own sessions.remove
		// then waits for this lock, so the loop is not disturbed.
		synchronized (sessions) {
			for (Session session : sessions) {
				session.close();
			}
		}
		serverThread = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void run() {
		// Read once per listener start, with 2121 as the default, so a changed port takes effect
		// only after a restart.
		int port = getSettings().getInt("portNum", 2121);
		try {
			listenSocket = new ServerSocket(port);
			// Set only after the bind succeeds; if the port is taken, the constructor throws,
			// running stays false, and finally still refreshes the widget.
			running = true;
			WidgetUiUpdater.postUpdate();
			while (running) {
				final Socket client = listenSocket.accept();
				final Session session = new Session(client);
				sessions.add(session);
				new Thread(new Runnable() {
					@Override
					public void run() {
						session.serve();
					}
				}, TAG + "-session").start();
			}
		} catch (IOException e) {
			// While running is true, an exception is a real failure; after onDestroy it is the
			// expected result of closing the socket.
			if (running) {
				Log.e(TAG, "server stopped: " + e);
			}
		} finally {
			// Runs on every exit path, so the widget always ends up showing the server as stopped.
			running = false;
			WidgetUiUpdater.postUpdate();
		}
	}

	/** One control connection. */
	class Session {
		private final Socket control;
		private PrintWriter out;
		/**
		 * root is assigned in onStartCommand before the listener thread starts, so every session
		 * starts at the served folder.
		 */
		private File cwd = root;
		private String user;
		/**
		 * Reset by every USER, so a new user name always needs a fresh PASS.
		 */
		private boolean loggedIn;
		/**
		 * At most one pending passive listener per session; PASV replaces it and transfer closes
		 * it.
		 */
		private ServerSocket pasv;

		Session(Socket control) {
			this.control = control;
		}

		void serve() {
			try {
				// UTF-8 in both directions keeps non-ASCII file names intact.
				BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
				out = new PrintWriter(new java.io.OutputStreamWriter(control.getOutputStream(), "UTF-8"), true);
				reply("220 SwiFTP ready");
				String line;
				while ((line = in.readLine()) != null) {
					// Splitting at the first space keeps spaces in the argument: "stor my
					// file.txt" gives command "STOR" and argument "my file.txt".
					int sp = line.indexOf(' ');
					String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.US);
					String arg = sp < 0 ? "" : line.substring(sp + 1);
					// handle returns false only for QUIT; any other command keeps the loop
					// reading.
					if (!handle(cmd, arg)) {
						break;
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				// Reached on QUIT, on disconnect, and on any IOException thrown out of handle, so
				// a session always unregisters and closes its sockets.
				sessions.remove(this);
				close();
			}
		}

		void close() {
			closePasv();
			try {
				control.close();
			} catch (IOException e) {
				// closing anyway
			}
		}

		private void reply(String s) {
			out.print(s + "\r\n");
			out.flush();
		}

		private boolean handle(String cmd, String arg) throws IOException {
			// Settings are read on every command, so credential changes apply at the next PASS.
			SharedPreferences s = getSettings();
			if (cmd.equals("QUIT")) {
				reply("221 Goodbye");
				return false;
			}
			if (cmd.equals("USER")) {
				user = arg;
				loggedIn = false;
				reply("331 Send password");
				return true;
			}
			if (cmd.equals("PASS")) {
				// When isAnonymous is true (the default), any user name and password are accepted.
				boolean anonymous = s.getBoolean("isAnonymous", true);
				loggedIn = anonymous || (user != null && user.equals(s.getString("username", ""))
						&& arg.equals(s.getString("password", "")));
				reply(loggedIn ? "230 Logged in" : "530 Login incorrect");
				return true;
			}
			// Every command below this check requires a successful PASS.
			if (!loggedIn) {
				reply("530 Please log in");
				return true;
			}
			if (cmd.equals("SYST")) {
				reply("215 UNIX Type: L8");
			} else if (cmd.equals("FEAT")) {
				reply("211 No features");
			} else if (cmd.equals("TYPE") || cmd.equals("NOOP") || cmd.equals("MODE") || cmd.equals("STRU")) {
				reply("200 OK");
			} else if (cmd.equals("PWD")) {
				// With the cwd at root/DCIM, this replies 257 "/DCIM".
				reply("257 \"" + virtualPath(cwd) + "\"");
			} else if (cmd.equals("CWD") || cmd.equals("CDUP")) {
				// CDUP resolves ".." against the cwd; at the root, ".." canonicalises to the
				// parent of root, so resolve returns null and the reply is 550.
				File dir = resolve(cmd.equals("CDUP") ? ".." : arg);
				if (dir != null && dir.isDirectory()) {
					cwd = dir;
					reply("250 OK");
				} else {
					reply("550 No such folder");
				}
			} else if (cmd.equals("PASV")) {
				closePasv();
				// Port 0 lets the system choose a free port; the backlog of 1 and the bind to the
				// control connection's local address accept one data connection on that interface.
				pasv = new ServerSocket(0, 1, control.getLocalAddress());
				byte[] a = control.getLocalAddress().getAddress();
				int p = pasv.getLocalPort();
				// The masks turn signed bytes into 0–255 values, and the port is split high/low:
				// port 50123 is sent as 195,203, because 195*256+203=50123.
				reply("227 Entering Passive Mode (" + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + ","
						+ (a[3] & 255) + "," + (p >> 8) + "," + (p & 255) + ")");
			} else if (cmd.equals("LIST") || cmd.equals("NLST")) {
				// An argument starting with "-" is taken as ls flags such as -la, and the cwd is
				// listed; an argument naming a file lists just that file.
				File dir = arg.length() == 0 || arg.startsWith("-") ? cwd : resolve(arg);
				if (dir == null || !dir.exists()) {
					reply("550 No such file");
					return true;
				}
				StringBuilder sb = new StringBuilder();
				// listFiles can return null on an I/O error, which the loop below treats as an
				// empty listing.
				File[] files = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
				// Locale.US keeps month names in English whatever the device locale is.
				SimpleDateFormat fmt = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
				for (File f : files == null ? new File[0] : files) {
					if (cmd.equals("NLST")) {
						sb.append(f.getName());
					} else {
						// Uses fixed permission, link-count and owner fields, followed by size,
						// modification time and name, in the column order clients parse.
						sb.append(f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--").append(" 1 ftp ftp ")
								.append(f.length()).append(' ').append(fmt.format(new Date(f.lastModified())))
								.append(' ').append(f.getName());
					}
					sb.append("\r\n");
				}
				// The listing is sent through transfer as UTF-8 bytes; without an earlier PASV,
				// the client gets 425 instead.
				transfer(new java.io.ByteArrayInputStream(sb.toString().getBytes("UTF-8")), null);
			} else if (cmd.equals("RETR")) {
				File f = resolve(arg);
				if (f == null || !f.isFile()) {
					reply("550 No such file");
					return true;
				}
				// If the file cannot be opened, the IOException propagates out of handle and ends
				// the session.
				InputStream fin = new FileInputStream(f);
				try {
					transfer(fin, null);
				} finally {
					fin.close();
				}
			} else if (cmd.equals("STOR")) {
				File f = resolve(arg);
				if (f == null || f.isDirectory()) {
					reply("553 Not allowed");
					return true;
				}
				OutputStream fout = new FileOutputStream(f);
				try {
					transfer(null, fout);
				} finally {
					fout.close();
				}
			} else if (cmd.equals("DELE") || cmd.equals("RMD")) {
				File f = resolve(arg);
				// The root itself can never be removed; DELE applies only to files and RMD only to
				// directories, and File.delete removes only empty directories.
				boolean ok = f != null && !f.equals(root) && (cmd.equals("DELE") ? f.isFile() : f.isDirectory()) && f.delete();
				reply(ok ? "250 Deleted" : "550 Not deleted");
			} else if (cmd.equals("MKD")) {
				File f = resolve(arg);
				// mkdirs also creates missing parents; it returns false when the folder already
				// exists, which gives 550.
				reply(f != null && f.mkdirs() ? "257 \"" + virtualPath(f) + "\" created" : "550 Not created");
			} else if (cmd.equals("SIZE")) {
				File f = resolve(arg);
				reply(f != null && f.isFile() ? "213 " + f.length() : "550 No such file");
			} else {
				reply("502 Not implemented");
			}
			return true;
		}

		/** Sends from in, or receives into out, over the passive data connection. */
		private void transfer(InputStream in, OutputStream out) throws IOException {
			// Every data transfer needs a passive socket opened by an earlier PASV on this
			// session.
			if (pasv == null) {
				reply("425 Use PASV first");
				return;
			}
			// 150 is sent before accept, so the client connects to the data port only after seeing
			// it.
			reply("150 Opening data connection");
			// Blocks until the client opens the data connection.
			Socket data = pasv.accept();
			try {
				// The direction follows whichever argument is non-null: given in, the data is sent
				// to the socket; given out, the socket's data is written into out.
				InputStream src = in != null ? in : data.getInputStream();
				OutputStream dst = out != null ? out : data.getOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = src.read(buf)) != -1) {
					dst.write(buf, 0, n);
				}
				dst.flush();
			} finally {
				// Closing the passive listener here makes it single-use, so each transfer needs a
				// new PASV.
				data.close();
				closePasv();
			}
			// 226 is sent only when the copy finished without an exception.
			reply("226 Transfer complete");
		}

		private void closePasv() {
			if (pasv != null) {
				try {
					pasv.close();
				} catch (IOException e) {
					// closing anyway
				}
				pasv = null;
			}
		}

		/** The file a client path names, or null when it lies outside the served folder. */
		private File resolve(String path) throws IOException {
			// Paths starting with "/" are taken relative to the served folder, and all others
			// relative to the cwd.
			File f = path.startsWith("/") ? new File(root, path) : new File(cwd, path);
			// Canonicalising removes "..", "." and symlinks before the containment check.
			File canon = f.getCanonicalFile();
			String rootPath = root.getCanonicalPath();
			// The separator matters: with root "/sd", the path "/sd2/a" starts with "/sd" but not
			// with "/sd/", so it is refused.
			if (!canon.getPath().equals(rootPath) && !canon.getPath().startsWith(rootPath + File.separator)) {
				return null;
			}
			return canon;
		}

		private String virtualPath(File f) throws IOException {
			// Strips the canonical root prefix, so root "/sd" and file "/sd/DCIM" give "/DCIM";
			// callers pass only the cwd or resolved files, which always lie inside root.
			String p = f.getCanonicalPath().substring(root.getCanonicalPath().length());
			// The root itself leaves an empty remainder, which is shown as "/".
			return p.length() == 0 ? "/" : p;
		}
	}
}
