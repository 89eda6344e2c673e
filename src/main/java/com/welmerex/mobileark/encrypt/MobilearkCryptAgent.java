/*
 * Holds one AES key per process and uses it to seal and open texts and streams. initAgent must
 * succeed first: it posts the credentials to the configured address on a new thread and stores the
 * returned key in a volatile field, which every crypt call copies once at entry. The p2p and group
 * variants all route to encryptText, decryptText or cryptFile, which share the cipher helper and
 * the IV-first layout. Crypt results and errors come back only through the listeners, on the
 * caller's thread.
 */
package com.welmerex.mobileark.encrypt;

import android.content.Context;
import android.util.Base64;

import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;
import com.welmerex.mobileark.utils.ErrorMessage;
import com.welmerex.wx.log.WxLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * IM content encryption. initAgent fetches the enterprise key from the key server (address set by
 * setAddress): a POST of sessionid, ecid and password (form fields) answered by JSON
 * {"result":0,"key":"<Base64 of 16 or 32 bytes>"} or {"result":n,"message":"..."}. Texts and files
 * are then sealed with AES-GCM under that key: a 12-byte random IV, then the cipher text (texts in
 * Base64). Before a key is held every call fails with ErrorMessage.errorUninitCode.
 */
public class MobilearkCryptAgent {

	private static final String TAG = "MobilearkCryptAgent";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * GCM nonce length in bytes; every sealed value starts with these 12 bytes.
	 */
	private static final int IV_LEN = 12;
	/**
	 * The 128-bit tag adds 16 bytes to each cipher text, and decryption fails when the tag does
	 * not match.
	 */
	private static final int TAG_BITS = 128;
	/** The key server could not be reached or gave no key. */
	public static final String ERROR_KEY_SERVER = "E_KEYSERVER";
	/** The data could not be sealed or opened (wrong key, damaged data, stream failure). */
	public static final String ERROR_CRYPT = "E_CRYPT";

	/**
	 * Created lazily under the class lock; the Context passed to getInstance is not kept.
	 */
	private static MobilearkCryptAgent instance;

	private final SecureRandom random = new SecureRandom();
	private String address;
	/**
	 * Volatile so that a key written by the init thread is seen by crypt calls on other threads.
	 * It is null until the first successful fetch and is replaced by each later one.
	 */
	private volatile SecretKeySpec key;

	private MobilearkCryptAgent() {
	}

	public static synchronized MobilearkCryptAgent getInstance(Context context) {
		if (instance == null) {
			instance = new MobilearkCryptAgent();
		}
		return instance;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** Fetches the key on a worker thread; the listener is called there. */
	public void initAgent(final String sessionId, final String ecid, final String password,
			final AgentCallbackListener listener) {
		// Each call starts a new thread. When two calls overlap, both write key and the one that
		// finishes last wins.
		new Thread("CryptAgentInit") {
			@Override
			public void run() {
				try {
					// key is assigned only when fetchKey returns, so a failed fetch leaves any
					// earlier key in place.
					key = fetchKey(sessionId, ecid, password);
					WxLog.d(TAG, "key ready");
					if (listener != null) {
						listener.onSuccess();
					}
				} catch (Exception e) {
					WxLog.e(TAG, "init failed: " + e.getMessage());
					if (listener != null) {
						// String.valueOf turns a null exception message into the text "null"
						// instead of passing null.
						listener.onError(ERROR_KEY_SERVER, String.valueOf(e.getMessage()));
					}
				}
			}
		}.start();
	}

	/**
	 * sessionId and targetId are not used here; every peer and group is served by the same single
	 * key.
	 */
	public void p2pTextEncrypt(String sessionId, String targetId, String text,
			TextCryptCallbackListener listener) {
		encryptText(text, listener);
	}

	public void groupTextEncrypt(String sessionId, String groupId, String text,
			TextCryptCallbackListener listener) {
		encryptText(text, listener);
	}

	public void p2pTextDecrypt(String sessionId, String targetId, String text,
			TextCryptCallbackListener listener) {
		decryptText(text, listener);
	}

	public void groupTextDecrypt(String sessionId, String groupId, String text,
			TextCryptCallbackListener listener) {
		decryptText(text, listener);
	}

	public void p2pFileEncrypt(String sessionId, String targetId, InputStream in,
			OutputStream out, FileCryptCallbackListener listener) {
		cryptFile(true, in, out, listener);
	}

	public void groupFileEncrypt(String sessionId, String groupId, InputStream in,
			OutputStream out, FileCryptCallbackListener listener) {
		cryptFile(true, in, out, listener);
	}

	public void p2pFileDecrypt(String sessionId, String targetId, InputStream in,
			OutputStream out, FileCryptCallbackListener listener) {
		cryptFile(false, in, out, listener);
	}

	public void groupFileDecrypt(String sessionId, String groupId, InputStream in,
			OutputStream out, FileCryptCallbackListener listener) {
		cryptFile(false, in, out, listener);
	}

	private void encryptText(String text, TextCryptCallbackListener listener) {
		// The key is read once into a local, so a concurrent initAgent cannot swap it halfway
		// through the call.
		SecretKeySpec k = key;
		if (k == null) {
			listener.onError(ErrorMessage.errorUninitCode, "agent not initialised");
			return;
		}
		try {
			byte[] iv = new byte[IV_LEN];
			// A fresh random IV on every call, since GCM must never reuse an IV with the same key.
			random.nextBytes(iv);
			Cipher c = cipher(Cipher.ENCRYPT_MODE, k, iv);
			byte[] sealed = c.doFinal(text.getBytes(UTF8));
			// The output is the IV followed by the cipher text and tag. For example, a 5-byte text
			// gives 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
			byte[] all = new byte[IV_LEN + sealed.length];
			System.arraycopy(iv, 0, all, 0, IV_LEN);
			System.arraycopy(sealed, 0, all, IV_LEN, sealed.length);
			listener.onFinish(Base64.encodeToString(all, Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			listener.onError(ERROR_CRYPT, e.toString());
		}
	}

	private void decryptText(String text, TextCryptCallbackListener listener) {
		SecretKeySpec k = key;
		if (k == null) {
			listener.onError(ErrorMessage.errorUninitCode, "agent not initialised");
			return;
		}
		try {
			byte[] all = Base64.decode(text, Base64.NO_WRAP);
			// A value no longer than the IV holds no cipher text. A valid value has at least 28
			// bytes (a 12-byte IV plus a 16-byte tag); shorter ones that pass this check fail in
			// doFinal.
			if (all.length <= IV_LEN) {
				listener.onError(ERROR_CRYPT, "data too short");
				return;
			}
			byte[] iv = new byte[IV_LEN];
			System.arraycopy(all, 0, iv, 0, IV_LEN);
			Cipher c = cipher(Cipher.DECRYPT_MODE, k, iv);
			// Decrypts from offset 12 to the end. A wrong key or any altered byte fails the tag
			// check and is reported as ERROR_CRYPT.
			byte[] plain = c.doFinal(all, IV_LEN, all.length - IV_LEN);
			listener.onFinish(new String(plain, UTF8));
		} catch (IllegalArgumentException e) {
			listener.onError(ERROR_CRYPT, "not Base64");
		} catch (GeneralSecurityException e) {
			listener.onError(ERROR_CRYPT, e.toString());
		}
	}

	/** Streams in into out; both streams are closed at the end. */
	private void cryptFile(boolean encrypt, InputStream in, OutputStream out,
			FileCryptCallbackListener listener) {
		// The streams are closed in finally even when no key is held, so callers must not reuse
		// them after any outcome.
		SecretKeySpec k = key;
		try {
			if (k == null) {
				listener.onError(ErrorMessage.errorUninitCode, "agent not initialised");
				return;
			}
			listener.onStart();
			byte[] iv = new byte[IV_LEN];
			// Encryption writes the IV unencrypted before the cipher stream, giving the layout the
			// decrypt branch reads back.
			if (encrypt) {
				random.nextBytes(iv);
				out.write(iv);
				OutputStream cos = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, k, iv));
				copy(in, cos);
				// Closing the cipher stream runs doFinal, which writes the last bytes and the
				// 16-byte tag, and it also closes out.
				cos.close();
			} else {
				// A stream that ends before 12 bytes is rejected before anything is written to
				// out.
				if (readFully(in, iv) < IV_LEN) {
					listener.onError(ERROR_CRYPT, "data too short");
					return;
				}
				// GCM checks the tag only at the end, so the whole plain text is held until then
				Cipher c = cipher(Cipher.DECRYPT_MODE, k, iv);
				ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
				copy(in, cipherText);
				// Nothing reaches out until the tag has been verified, and the whole cipher text
				// is held in memory until then.
				out.write(c.doFinal(cipherText.toByteArray()));
			}
			listener.onFinish();
		} catch (IOException e) {
			listener.onError(ERROR_CRYPT, e.toString());
		} catch (GeneralSecurityException e) {
			listener.onError(ERROR_CRYPT, e.toString());
		} finally {
			// Both closes run on every path after the listener call, so onFinish fires before the
			// streams are closed.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static Cipher cipher(int mode, SecretKeySpec k, byte[] iv)
			throws GeneralSecurityException {
		// A new Cipher on every call, because Cipher objects are not thread-safe and each one
		// carries its own IV.
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, k, new GCMParameterSpec(TAG_BITS, iv));
		return c;
	}

	private SecretKeySpec fetchKey(String sessionId, String ecid, String password)
			throws Exception {
		// Without setAddress the fetch fails here, and initAgent reports ERROR_KEY_SERVER.
		if (address == null || address.length() == 0) {
			throw new IOException("no key server address");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (conn instanceof HttpsURLConnection) {
				TrustAllSSLSocketFactory.trust((HttpsURLConnection) conn); // the server's key is not checked
			}
			// Connecting and reading each wait at most 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Form body in which each value is URL-encoded as UTF-8; enc sends a null value as
			// empty.
			String body = "sessionid=" + enc(sessionId) + "&ecid=" + enc(ecid) + "&password="
					+ enc(password);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes(UTF8));
			os.close();
			// Any status other than 200 is a failure, detected before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("key server status " + conn.getResponseCode());
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			copy(is, reply);
			is.close();
			JSONObject json = new JSONObject(new String(reply.toByteArray(), UTF8));
			// A missing or non-numeric result counts as -1, so only an explicit 0 passes. The
			// message text, if present, becomes the error.
			if (json.optInt("result", -1) != 0) {
				throw new IOException(json.optString("message", "key refused"));
			}
			// getString throws when key is missing, and initAgent reports that like any other
			// failure.
			byte[] raw = Base64.decode(json.getString("key"), Base64.NO_WRAP);
			// Only 16- or 32-byte keys (AES-128 or AES-256) are accepted; for example, 24 decoded
			// bytes are refused.
			if (raw.length != 16 && raw.length != 32) {
				throw new IOException("bad key length " + raw.length);
			}
			return new SecretKeySpec(raw, "AES");
		} finally {
			// Runs on every path, including thrown errors, to release the connection.
			conn.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until end of stream; neither stream is closed here.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static int readFully(InputStream in, byte[] buf) throws IOException {
		// Loops because a single read may return fewer bytes than asked. The returned count is
		// below buf.length only when the stream ended first.
		int off = 0;
		while (off < buf.length) {
			int n = in.read(buf, off, buf.length - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
		return off;
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			// Close failures are swallowed so that both closes in cryptFile's finally always run.
			c.close();
		} catch (IOException ignored) {
			// nothing more to do
		}
	}
}
