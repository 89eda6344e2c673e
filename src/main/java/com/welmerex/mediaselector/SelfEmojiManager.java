/*
 * Stores the user's own emojis as copies in a files subdirectory. It lists them as a JSON array
 * under the key "emojis" in the preferences named PREFS. Every change reads the whole list, edits
 * it and writes it back, and the synchronized methods keep two changes from interleaving. Results
 * and errors go to the listener synchronously on the calling thread.
 */
package com.welmerex.mediaselector;

import android.content.Context;

import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;
import com.welmerex.util.PatchUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own (saved) emojis, kept in the shared preferences "self_emoji".
 */
public class SelfEmojiManager {

	static final String PREFS = "self_emoji";

	/** Forgets the saved and recently used emojis (when the device is unbound). */
	public static void clearEmoji() {
		// Nothing is cleared when Global has no context yet. Only the list goes; the copied files
		// are not deleted here.
		Context context = Global.getInstance().getContext();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
	/** The most emojis one can keep. */
	public static final int MAX_EMOJIS = 100;

	/** Told the emojis after a change, or why it failed: 1 already kept, 2 no room, 3 not saved. */
	public interface SelfEmojiListener {
		void onFinish(ArrayList<MediaItem> selfEmojis);

		void onError(int errCode, String errMsg);
	}

	private static SelfEmojiManager instance;
	private final Context context;

	private SelfEmojiManager(Context context) {
		// The application context is kept, so the singleton holds no screen alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized SelfEmojiManager getSelfEmojiManager(Context context) {
		if (instance == null) {
			instance = new SelfEmojiManager(context);
		}
		return instance;
	}

	/** Reads the kept emojis. */
	public void init(SelfEmojiListener listener) {
		listener.onFinish(getSelfEmojis());
	}

	/** The kept emojis, oldest first (path: the picture, or the GIF itself; and its thumbnails). */
	public synchronized ArrayList<MediaItem> getSelfEmojis() {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		try {
			JSONArray array = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
					.getString("emojis", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MediaItem item = new MediaItem();
				item.mediaPath = o.optString("path");
				item.thumbnailPath = o.optString("thumb");
				item.ultraSmallThumbPath = o.optString("small");
				// The type is taken from the file suffix only, so a GIF copied without a ".gif"
				// name reads back as an image.
				item.type = item.mediaPath.endsWith(".gif") ? MediaItem.TYPE.GIF : MediaItem.TYPE.IMAGE;
				list.add(item);
			}
		} catch (JSONException e) {
			// nothing readable kept
		}
		return list;
	}

	/** Keeps a copy of a picture (and its thumbnails) as an emoji. */
	public synchronized void addSelfEmoji(String path, String thumb, String small, SelfEmojiListener listener) {
		ArrayList<MediaItem> list = getSelfEmojis();
		// With 100 kept, a new one is refused with code 2 before any file is touched.
		if (list.size() >= MAX_EMOJIS) {
			listener.onError(2, "too many emojis");
			return;
		}
		File dir = new File(context.getFilesDir(), PREFS);
		dir.mkdirs();
		File src = new File(path);
		// Duplicates are found by file content, so the same picture under another name or path is
		// still code 1. An empty hash skips the check.
		String picture = PatchUtils.getFileMd5(src);
		for (MediaItem kept : list) {
			// the same picture, whatever file it comes in
			if (picture.length() > 0 && picture.equals(PatchUtils.getFileMd5(kept.mediaPath))) {
				listener.onError(1, "emoji already kept");
				return;
			}
		}
		try {
			MediaItem item = new MediaItem();
			item.mediaPath = copy(path, dir);
			// Missing thumbnails fall back to the copied original, and the small one to the
			// thumbnail, so every saved entry has all three paths.
			item.thumbnailPath = thumb == null ? item.mediaPath : copy(thumb, dir);
			item.ultraSmallThumbPath = small == null ? item.thumbnailPath : copy(small, dir);
			list.add(item);
			save(list);
			listener.onFinish(list);
		} catch (IOException e) {
			// Code 3: a copy failed, and the list is not saved.
			listener.onError(3, e.getMessage());
		}
	}

	/** Forgets these emojis and their files. */
	public synchronized void deleteSelfEmoji(List<MediaItem> items, SelfEmojiListener listener) {
		ArrayList<MediaItem> list = getSelfEmojis();
		ArrayList<MediaItem> left = new ArrayList<MediaItem>();
		for (MediaItem kept : list) {
			boolean gone = false;
			for (MediaItem del : items) {
				// Matched by the stored mediaPath, so the items passed in must come from
				// getSelfEmojis or carry the same paths.
				if (kept.mediaPath.equals(del.mediaPath)) {
					gone = true;
				}
			}
			if (gone) {
				// When a thumbnail fell back to the original, these deletes hit the same file more
				// than once.
				new File(kept.mediaPath).delete();
				new File(kept.thumbnailPath).delete();
				new File(kept.ultraSmallThumbPath).delete();
			} else {
				left.add(kept);
			}
		}
		save(left);
		listener.onFinish(left);
	}

	private void save(List<MediaItem> list) {
		JSONArray array = new JSONArray();
		try {
			for (MediaItem item : list) {
				array.put(new JSONObject().put("path", item.mediaPath).put("thumb", item.thumbnailPath)
						.put("small", item.ultraSmallThumbPath));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// commit writes synchronously, so the next getSelfEmojis already sees the change.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("emojis", array.toString()).commit();
	}

	private static String copy(String path, File dir) throws IOException {
		File src = new File(path);
		// The nanoTime prefix keeps copies of files with the same name apart.
		File dst = new File(dir, System.nanoTime() + "_" + src.getName());
		FileUtils.copy(src, dst);
		return dst.getPath();
	}
}
