package com.welmerex.mcm;

import android.content.Context;

/**
 * The document download queue (content management). A transfer left waiting or running when the
 * app stopped is put into the state the caller gives (resetDocDownloadQueen) at the next start.
 */
public class McmDbUtil extends McmTransferDb {

	public static final String TABLE = "doc_download";

	private static McmDbUtil instance;

	private McmDbUtil(Context context) {
		super(context, "mcm_download.db", TABLE);
	}

	public static synchronized McmDbUtil getInstance(Context context) {
		if (instance == null) {
			instance = new McmDbUtil(context);
		}
		return instance;
	}

	/** Puts every waiting or running download into status; gives the number of rows changed. */
	public int resetDocDownloadQueen(int status) {
		return resetQueue(status);
	}
}
