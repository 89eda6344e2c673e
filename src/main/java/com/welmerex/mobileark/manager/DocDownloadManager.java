/*
 * Singleton that starts document downloads and keeps their records in its own SQLite table.
 * download() claims the document name in the in-memory running list, writes a state-0 row, starts
 * the transfer and, in its callbacks, writes the done state and releases the name. The running
 * list and every database call share the instance lock, while the transfer itself runs outside it.
 * Counts and the downloaded list come from the table, so they outlive the process while the
 * running list does not.
 */
package com.welmerex.mobileark.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

/**
 * The document downloads: those under way (in memory) and the stored download records
 * (state 0 under way or stopped, 1 done) with the file each was saved to.
 */
public class DocDownloadManager {

	/**
	 * The only named state; 0 is written as a literal for a record not yet done.
	 */
	public static final int STATE_DONE = 1;

	private static DocDownloadManager instance;
	/**
	 * Keyed by document name, not docid, so two documents with the same name cannot download at
	 * once.
	 */
	private final List<String> running = new ArrayList<String>();
	private final SQLiteOpenHelper helper;

	private DocDownloadManager(Context context) {
		helper = new SQLiteOpenHelper(context, "docdownload.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// docid is the primary key, so each document has at most one row and later saves
				// replace it.
				db.execSQL("CREATE TABLE download (docid TEXT PRIMARY KEY, name TEXT, path TEXT, state INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Created lazily from Global's context on the first call, so Global must hold a context by
	 * then.
	 */
	public static synchronized DocDownloadManager getInstance() {
		if (instance == null) {
			instance = new DocDownloadManager(Global.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * Downloads a document (url: its path on the file server) into the download folder; it is
	 * under way until the download ends, and recorded as done when it succeeds.
	 */
	public void download(final String docid, final String name, String url) {
		synchronized (this) {
			// A second request for a name already under way returns with no callback and no new
			// row.
			if (running.contains(name)) {
				return;
			}
			running.add(name);
		}
		// The target path comes from the name alone.
		final String path = Utils.getAppDownLoadFilePath(name);
		// Written before the transfer starts so a record exists even if it fails; a failure leaves
		// it at state 0.
		save(docid, name, path, 0);
		new DownloadFile().startDownloadFileByUrl(Global.getInstance().getFileDownloadUrl(url), path,
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File file, Header[] headers) {
						// The done state is saved before the name is released, so once a
						// successful download leaves the running list its record already reads
						// done.
						save(docid, name, path, STATE_DONE);
						ended(name);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ended(name);
					}
				});
	}

	private synchronized void ended(String name) {
		running.remove(name);
	}

	private synchronized void save(String docid, String name, String path, int state) {
		// INSERT OR REPLACE with bound values overwrites the whole row for this docid, name and
		// path included.
		helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO download (docid, name, path, state) VALUES (?, ?, ?, ?)",
				new Object[] { docid, name, path, state });
	}

	/** The documents being downloaded now. */
	public synchronized List<String> getCurrentDownloadTasks(Context context) {
		// A copy that does not change as downloads end; context is not used.
		return new ArrayList<String>(running);
	}

	/** The number of download records in this state. */
	public synchronized int getCount(int state) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM download WHERE state = ?",
				new String[] { String.valueOf(state) });
		try {
			// COUNT(*) yields one row; the zero fallback only covers an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The names of the downloaded documents, with the paths they were saved to. */
	public synchronized List<String[]> getDownloaded() {
		List<String[]> list = new ArrayList<String[]>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT name, path FROM download WHERE state = ?",
				new String[] { String.valueOf(STATE_DONE) });
		try {
			while (c.moveToNext()) {
				// Each entry is {name, path}, in the table's row order.
				list.add(new String[] { c.getString(0), c.getString(1) });
			}
		} finally {
			c.close();
		}
		return list;
	}
}
