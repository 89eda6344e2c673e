/*
 * Wraps another okhttp RequestBody and passes through its type and length. In writeTo the wrapped
 * body writes into a forwarding sink that counts bytes and reports each write to the listener,
 * which gets the total so far, the full length, and a done flag.
 */
package com.welmerex.sprite.sdk.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A request body that reports its upload progress to a listener while it is written.
 */
public class ProgressRequestBody extends RequestBody {
	private final RequestBody body;
	private final ProgressHttpListener listener;

	public ProgressRequestBody(RequestBody body, ProgressHttpListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// The length is read once per write. When it is unknown (-1), written never equals it and
		// done is never reported as true.
		final long total = contentLength();
		Sink counting = new ForwardingSink(sink) {
			long written;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				// Bytes are passed on before being counted, so every reported count has already
				// reached the real sink.
				super.write(source, byteCount);
				written += byteCount;
				if (listener != null) {
					listener.onProgress(written, total, written == total);
				}
			}
		};
		BufferedSink buffered = Okio.buffer(counting);
		body.writeTo(buffered);
		// Without this flush, bytes held in the buffer would not reach the counting sink, and the
		// last progress report could be lost.
		buffered.flush();
	}
}
