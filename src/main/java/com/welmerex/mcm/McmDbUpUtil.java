package com.welmerex.mcm;

import android.content.Context;

/**
 * The document upload queue (content management). A transfer left waiting or running when the
 * app stopped is put into the state the caller gives (resetDocUploadQueen) at the next start.
 */
public class McmDbUpUtil extends McmTransferDb {

	public static final String TABLE = "doc_upload";

	private static McmDbUpUtil instance;

	private McmDbUpUtil(Context context) {
		super(context, "mcm_upload.db", TABLE);
	}

	public static synchronized McmDbUpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new McmDbUpUtil(context);
		}
		return instance;
	}

	/** Puts every waiting or running upload into status; gives the number of rows changed. */
	public int resetDocUploadQueen(int status) {
		return resetQueue(status);
	}
}
