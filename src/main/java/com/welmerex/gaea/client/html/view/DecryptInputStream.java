/*
 * Wraps a file stream and undoes a repeating-key XOR on every byte after the first three. It
 * counts the bytes passed through in pos, so single-byte reads, bulk reads and skip all keep the
 * key offset aligned.
 */
package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads an encrypted app file (see EncryptUtil): the three-byte mark comes through as it is, the
 * bytes after it are XORed with the key's bytes in turn.
 */
class DecryptInputStream extends FilterInputStream {
	/**
	 * The number of leading bytes that pass through undecoded.
	 */
	private static final int HEADER = 3;
	private final byte[] key;
	private long pos;

	DecryptInputStream(File file, String key) throws IOException {
		super(new FileInputStream(file));
		// A null or empty key falls back to a one-byte key, so key.length is never 0 and the
		// modulo in decode cannot divide by zero.
		this.key = (key == null || key.length() == 0 ? "\0" : key).getBytes("UTF-8");
	}

	private int decode(int b) {
		// Example: with a 4-byte key, pos 3 uses key[0], pos 6 uses key[3] and pos 7 wraps back to
		// key[0]. Masking with 0xff keeps the result in 0..255, so a decoded byte is never
		// mistaken for end of stream.
		int out = pos < HEADER ? b : (b ^ key[(int) ((pos - HEADER) % key.length)]) & 0xff;
		pos++;
		return out;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		return b < 0 ? b : decode(b);
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		int n = super.read(buf, off, len);
		// When n is -1 at end of stream the loop does not run. Each byte is widened unsigned
		// before decode, so the XOR works on 0..255 rather than on a negative value.
		for (int i = 0; i < n; i++)
			buf[off + i] = (byte) decode(buf[off + i] & 0xff);
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips by reading byte by byte, so pos advances exactly as it does for a read. skip(3)
		// therefore passes the header and leaves pos at the first key-aligned byte.
		long done = 0;
		while (done < n && read() >= 0)
			done++;
		return done;
	}

	@Override
	public boolean markSupported() {
		// pos cannot be rewound together with the underlying stream, so mark and reset are
		// refused.
		return false;
	}
}
