/*
 * Writes a picture as a JPEG file. Originals stay full size at quality 100; others are sampled,
 * then scaled to 1280 on the longer side and saved at quality 80.
 */
package com.welmerex.mediaselector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image compression for sending pictures. The libjpeg-turbo encoder is not in this build; the
 * platform's JPEG encoder does the same job.
 */
public class ImageUtil {

	/** Longest side of a compressed picture */
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes the picture at srcPath to dstPath as JPEG: full size at quality 100 when isOriginal,
	 * else scaled down to at most 1280 pixels a side at quality 80. Returns whether it was written.
	 */
	public static boolean compressBitmapWithLibJpegTurbo(boolean isOriginal, String srcPath, String dstPath) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, bounds);
		// A file with no readable size is refused before any pixels are decoded.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		int side = Math.max(bounds.outWidth, bounds.outHeight);
		if (!isOriginal) {
			int sample = 1;
			// For a 5000-pixel side: 2500 passes, 1250 does not, so the sample is 2 and the
			// precise scale below brings 2500 down to 1280.
			while (side / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			options.inSampleSize = sample;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		if (!isOriginal && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
			float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			// Rounding here, unlike truncation, keeps the scaled sides within a pixel of the exact
			// ratio.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// The full decode is freed as soon as the scaled copy exists.
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream out = null;
		try {
			File dst = new File(dstPath);
			// Creates missing parent directories so a new target folder works.
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dst);
			// The result reports whether the encoder wrote the file.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, isOriginal ? 100 : 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is freed whether the write worked or not.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
