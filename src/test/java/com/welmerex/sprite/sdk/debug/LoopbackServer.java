package com.welmerex.sprite.sdk.debug;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A small server on 127.0.0.1 for tests, like the desktop debug tool: WebSocket connections
 * (text frames; received texts are queued, echo mode answers "echo:" + text) and, on the same
 * port, plain HTTP GETs answered from a map of "url" query values to file contents.
 */
public class LoopbackServer implements Closeable {
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	public final List<String> wsPaths = new CopyOnWriteArrayList<String>();
	public final List<String> httpPaths = new CopyOnWriteArrayList<String>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public volatile boolean echo;
	public volatile boolean closedByClient;

	private final ServerSocket serverSocket;
	private volatile Socket webSocket;

	public LoopbackServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								handle(socket);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private void handle(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String head = readHead(in);
			String[] lines = head.split("\r\n");
			String path = lines[0].split(" ")[1];
			String key = null;
			for (String line : lines) {
				if (line.toLowerCase().startsWith("sec-websocket-key:")) {
					key = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			OutputStream out = socket.getOutputStream();
			if (key != null) {
				wsPaths.add(path);
				String accept = Base64.getEncoder().encodeToString(
						MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
				out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
						+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				webSocket = socket;
				readFrames(new DataInputStream(in), out);
			} else {
				httpPaths.add(path);
				byte[] body = null;
				int q = path.indexOf("url=");
				if (q >= 0) {
					String url = path.substring(q + 4);
					int amp = url.indexOf('&');
					body = files.get(URLDecoder.decode(amp < 0 ? url : url.substring(0, amp), "UTF-8"));
				}
				String status = body == null ? "404 Not Found" : "200 OK";
				body = body == null ? new byte[0] : body;
				out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(body);
				out.flush();
				socket.close();
			}
		} catch (Exception e) {
			// connection ended
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int state = 0;
		int b;
		while (state < 4 && (b = in.read()) != -1) {
			head.write(b);
			state = (b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
		}
		return head.toString("ISO-8859-1");
	}

	private void readFrames(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			int b0 = in.readUnsignedByte();
			int b1 = in.readUnsignedByte();
			long len = b1 & 0x7f;
			if (len == 126) {
				len = in.readUnsignedShort();
			} else if (len == 127) {
				len = in.readLong();
			}
			byte[] mask = new byte[4];
			if ((b1 & 0x80) != 0) {
				in.readFully(mask);
			}
			byte[] payload = new byte[(int) len];
			in.readFully(payload);
			for (int i = 0; i < payload.length; i++) {
				payload[i] ^= mask[i % 4];
			}
			int opcode = b0 & 0x0f;
			if (opcode == 8) {
				closedByClient = true;
				sendFrame(0x88, payload);
				webSocket.close();
				return;
			} else if (opcode == 9) {
				sendFrame(0x8A, payload);
			} else if (opcode == 1) {
				String text = new String(payload, StandardCharsets.UTF_8);
				received.add(text);
				if (echo) {
					sendText("echo:" + text);
				}
			}
		}
	}

	/** ends the WebSocket connection without a close frame, as a lost network does */
	public void drop() throws IOException {
		webSocket.close();
	}

	/** sends a text frame to the connected WebSocket client */
	public void sendText(String text) throws IOException {
		sendFrame(0x81, text.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void sendFrame(int first, byte[] payload) throws IOException {
		OutputStream out = webSocket.getOutputStream();
		out.write(first);
		if (payload.length < 126) {
			out.write(payload.length);
		} else if (payload.length < 65536) {
			out.write(126);
			out.write(payload.length >> 8);
			out.write(payload.length & 0xff);
		} else {
			out.write(127);
			for (int i = 7; i >= 0; i--) {
				out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
			}
		}
		out.write(payload);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		if (webSocket != null) {
			webSocket.close();
		}
	}
}
