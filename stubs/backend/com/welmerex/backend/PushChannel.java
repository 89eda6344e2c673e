package com.welmerex.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's push channel: a TCP server on 127.0.0.1. A device connects, sends one line
 * "HELLO &lt;esn&gt;", then receives one message per line, "content##pushid##type". Messages for a
 * device that is not connected wait until it connects.
 */
public class PushChannel {

	private final Map<String, Socket> devices = new ConcurrentHashMap<String, Socket>();
	private final Map<String, List<String>> waiting = new ConcurrentHashMap<String, List<String>>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private ServerSocket server;

	/** Starts listening on 127.0.0.1:port (0: a free port). */
	public PushChannel start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "push-channel");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		for (Socket s : devices.values()) {
			close(s);
		}
		devices.clear();
	}

	/** Whether the device with this ESN is connected now. */
	public boolean isConnected(String esn) {
		return devices.containsKey(esn);
	}

	/**
	 * Sends a message of this type to the device (line breaks in the content become spaces); it
	 * waits when the device is not connected. Returns the message's push id.
	 */
	public synchronized String send(String esn, String content, String type) {
		String pushid = String.valueOf(nextId.getAndIncrement());
		String line = content.replace('\r', ' ').replace('\n', ' ') + "##" + pushid + "##" + type;
		Socket s = devices.get(esn);
		if (s == null || !write(s, line)) {
			devices.remove(esn);
			waiting.computeIfAbsent(esn, k -> new ArrayList<String>()).add(line);
		}
		return pushid;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> hello(s), "push-device");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the device's HELLO line, delivers what waits for it, then keeps the connection. */
	private void hello(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null || !line.startsWith("HELLO ")) {
				close(s);
				return;
			}
			String esn = line.substring(6).trim();
			synchronized (this) {
				Socket old = devices.put(esn, s);
				if (old != null) {
					close(old);
				}
				List<String> queued = waiting.remove(esn);
				if (queued != null) {
					for (String m : queued) {
						write(s, m);
					}
				}
			}
			// the device sends nothing more; the end of its stream is the end of the connection
			while (in.readLine() != null) {
				// ignore
			}
			devices.remove(esn, s);
		} catch (IOException e) {
			// connection lost
		}
		close(s);
	}

	private static boolean write(Socket s, String line) {
		try {
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
			// already closed
		}
	}
}
