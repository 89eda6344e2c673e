package com.welmerex.imsdk.network;

/**
 * Progress and end of a file upload (MediaUploadImpl), on the main thread.
 */
public interface IMCommUploadListener {

	void onUploadProcess(String taskId, long fileSize, long uploadedSize);

	/** result 200 when every slice is stored; sliceHashs are the slices' keys in order. */
	void onUploadFinished(String taskId, int result, String msg, String[] sliceHashs);
}
