// Stand-in for the gaea engine's GIF animation decoder: it decodes the image's first frame with
// Android's bitmap decoder, scaled to width x height.
package com.welmerex.gaea.client.html.view.anim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImage {

	public final String key;
	public int width;
	public int height;
	private byte[] data;
	private Bitmap frame;
	private boolean decoded;

	public GifImage(String key) {
		this.key = key;
	}

	public void load(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("no stream");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		data = out.toByteArray();
	}

	public void decode() {
		if (data == null)
			throw new IllegalStateException("nothing loaded");
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (b == null)
			throw new IllegalStateException("not an image");
		frame = width > 0 && height > 0 ? Bitmap.createScaledBitmap(b, width, height, true) : b;
		decoded = true;
	}

	public boolean isDecoded() {
		return decoded;
	}

	public Bitmap getFrame() {
		return frame;
	}

	public void release() {
		frame = null;
		data = null;
		decoded = false;
	}
}
