package com.welmerex.mediaselector;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.welmerex.mediaselector.adapter.PhotoGridAdapter;
import com.welmerex.mediaselector.imageloader.GlideImageLoader;
import com.welmerex.mediaselector.imageloader.PhotoPicker;
import com.welmerex.mediaselector.util.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker MediaSelector opens: the device's pictures newest first; up to maxSize can be
 * ticked; the send button hands them back compressed, back hands back nothing.
 */
public class MediaSelectorActivity extends Activity {

	private MediaSelector selector;
	private final List<MediaItem> chosen = new ArrayList<MediaItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selector = MediaSelector.pending;
		if (selector == null) {
			finish();
			return;
		}
		if (PhotoPicker.getInstance() == null) {
			PhotoPicker.init(new GlideImageLoader());
		}
		final List<MediaItem> items = deviceImages();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		RecyclerView grid = new RecyclerView(this);
		grid.setLayoutManager(new GridLayoutManager(this, 4));
		final PhotoGridAdapter adapter = new PhotoGridAdapter(this, items, selector.maxSize,
				PhotoGridAdapter.FIRST_VIEW_TYPE.NONE);
		adapter.setOnItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CheckBox toggleButton, int position, boolean isChecked, View coverView) {
				MediaItem item = adapter.getItem(position);
				if (isChecked && chosen.size() >= selector.maxSize) {
					coverView.setVisibility(View.GONE);
					toggleButton.setChecked(false);
					return;
				}
				item.isSelected = isChecked;
				toggleButton.setChecked(isChecked);
				if (isChecked) {
					chosen.add(item);
				} else {
					chosen.remove(item);
				}
			}
		});
		grid.setAdapter(adapter);
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button send = new Button(this);
		send.setText(selector.sendingString == null ? "OK" : selector.sendingString);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		root.addView(send);
		setContentView(root);
	}

	/** The device's pictures, newest first (GIFs only when allowed). */
	private List<MediaItem> deviceImages() {
		List<MediaItem> list = new ArrayList<MediaItem>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				MediaItem item = new MediaItem();
				item.mediaPath = c.getString(0);
				boolean gif = "image/gif".equals(c.getString(1));
				if (gif && !selector.allowGif) {
					continue;
				}
				item.type = gif ? MediaItem.TYPE.GIF : MediaItem.TYPE.IMAGE;
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private void send() {
		if (chosen.isEmpty()) {
			// nothing ticked: as leaving the picker
			onBackPressed();
			return;
		}
		final MediaSelector.MediaSelectCallback callBack = selector.callBack;
		if (callBack != null) {
			callBack.onCompressStart();
		}
		final List<MediaItem> picked = new ArrayList<MediaItem>(chosen);
		// decoding and writing the pictures runs off the main thread, so the screen and its progress stay live
		new Thread() {
			public void run() {
				final List<MediaItem> result = new ArrayList<MediaItem>();
				for (MediaItem item : picked) {
					try {
						item.thumbnailPath = compress(item.mediaPath, selector.compressPixel, selector.compressSizeKb, "t_");
						if (selector.ultraSmallThumb) {
							item.ultraSmallThumbPath = compress(item.mediaPath, 120, 10, "u_");
						}
						item.isSelected = false;
						result.add(item);
					} catch (IOException e) {
						// a picture that cannot be read is left out
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (isFinishing()) {
							// left meanwhile (back, or the pictures already handed back)
							return;
						}
						MediaSelector.pending = null;
						finish();
						if (callBack != null) {
							callBack.onFinish(false, result);
						}
					}
				});
			}
		}.start();
	}

	/** A JPEG of the picture at most maxSide pixels on its longer side and about maxKb KB. */
	private String compress(String path, int maxSide, int maxKb, String prefix) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (longer / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > maxSide) {
			float scale = (float) maxSide / side;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		int quality = 90;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKb * 1024 && quality > 20) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File dir = new File(getCacheDir(), "mediaselector");
		dir.mkdirs();
		File file = new File(dir, prefix + System.nanoTime() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			out.writeTo(fos);
		} finally {
			fos.close();
		}
		return file.getPath();
	}

	@Override
	public void onBackPressed() {
		MediaSelector.MediaSelectCallback callBack = selector == null ? null : selector.callBack;
		MediaSelector.pending = null;
		super.onBackPressed();
		if (callBack != null) {
			callBack.onCancel();
		}
	}
}
