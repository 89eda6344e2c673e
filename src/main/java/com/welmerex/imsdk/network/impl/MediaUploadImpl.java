/*
 * Uploads a local file to the IM server slice by slice, keyed by the MD5 that
 * IMUtil.getFileMD5AndSlices returns. uploadFile builds an UploadTask, registers it in
 * mUploadTasks and posts the work to an idle background handler. That handler's thread reads each
 * slice from a RandomAccessFile and POSTs it, stopping at the first non-200 status. Progress and
 * completion are posted back to the thread this Handler was created on, where listeners are
 * notified and the task is dropped from the map. A repeat request for the same MD5 while its task
 * is still mapped only adds its listener.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.sprite.sdk.utils.Log;
import okhttp3.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *	文件上传任务
 */
public class MediaUploadImpl extends Handler {
	private static final String TAG = "UploadImpl";
	//上传任务队列,key=taskId
	private LinkedHashMap<String,UploadTask> mUploadTasks = new LinkedHashMap<String,UploadTask>();

	private void init() {
	}

	//上传指定文件，上传结束后回调listener. 返回taskId，文件无效时返回null
	public String uploadFile(String filepath, IMCommUploadListener listener) {
		init();
		List<IMUtil.FileSliceInfo> fileSlices = new ArrayList<IMUtil.FileSliceInfo>();
		String taskId = null;
		File file = new File(filepath);
	    if (!file.exists() || !file.isFile()) {
	    	Log.e(TAG, "not a normal file:"+filepath);
	    	return null;
	    }
		//分析计算文件的md5和分片
		taskId = IMUtil.getFileMD5AndSlices(file, fileSlices);
		if(taskId == null) {
			Log.e(TAG, "getFileMD5AndSlices fail: "+filepath);
			return null;
		}

		//判断是否有相同的任务在执行，并添加回调
		UploadTask task = mUploadTasks.get(taskId);
		if(task != null) {
			Log.d(TAG, "task exists");
			if(task.listeners.contains(listener) == false) {
				task.listeners.add(listener);
			}
			return taskId;
		}
		
		task = new UploadTask();
		task.taskId = taskId;
		task.fileSize = file.length();
		task.uploadedSize = 0;
		task.filename = filepath;
		task.fileSlices = fileSlices;
		try {
			task.fileHandle = new RandomAccessFile(filepath, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		task.listeners.add(listener);
		// The task is registered before startUpload posts it, so a duplicate call arriving
		// meanwhile finds the existing task.
		mUploadTasks.put(taskId, task);

		//向IO线程投递执行一个上传任务
		startUpload(task);
		return taskId;
	}

	private synchronized void startUpload(final UploadTask task) {
		//TODO:如果所有空闲线程都在上传，则需要回调通知一下?
		DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng()
				.getIdleHandler();
		//投递一个上传任务
		handler.post(new Runnable() {
			public void run() {
				iothread_uploadFile(task);
			}
		});
	}

	private void onUploadProgress(UploadTask task, long uploadedSize) {
		for(IMCommUploadListener l : task.listeners) {
			try{
				l.onUploadProcess(task.taskId, task.fileSize, uploadedSize);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on this Handler's thread. It closes the file, collects the slice keys in slice order
	 * for the listeners, then removes the task so a later upload of the same file starts fresh.
	 */
	private void onUploadFinished(UploadTask task, int result) {
		try{
			task.fileHandle.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		String[] sliceHashs = new String[task.fileSlices.size()];
		for(int i=0;i<task.fileSlices.size();i++){
			IMUtil.FileSliceInfo slice = task.fileSlices.get(i);
			sliceHashs[i] = slice.sliceKey;
		}
		Log.d(TAG, "notify listeners===== ");
		for(int i=0;i<task.listeners.size();i++) {
			IMCommUploadListener l = task.listeners.get(i);
			try{
				Log.d(TAG, "notify listener "+l);
				l.onUploadFinished(task.taskId, result, "", sliceHashs);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		mUploadTasks.remove(task.taskId);
	}

	private void iothread_uploadFile(final UploadTask task) {
        //在IO线程中调用
		Log.d(TAG, "iothread_uploadFile "+task.filename +", "+task.fileSize
				+",slice="+task.fileSlices.size());

		// An exception anywhere in the upload becomes result 501, so listeners are still told the
		// task ended.
		int result;
		try {
			result = iothread_uploadFile2(task);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 501;
		}
		final int finalResult= result;
		//切换到android ui线程回调
		post(new Runnable() {
			public void run() {
				onUploadFinished(task, finalResult);
			}
		});
	}

	/**
	 * Slices go up strictly in list order, one request each. With three slices and the second
	 * answered 500, only the first counts in uploadedSize, 500 is returned, and the third is never
	 * sent.
	 */
	private int iothread_uploadFile2(final UploadTask task) {
		for(int x=0;x<task.fileSlices.size();x++) {
			Log.d(TAG, "upload slice "+x);
			IMUtil.FileSliceInfo slice = task.fileSlices.get(x);
			byte[] buf = new byte[slice.length];
			// Fills a fresh buffer of slice.length bytes from slice.startPos. A null return means
			// an IOException occurred and ends the task with 5009.
			byte[] sliceData = readFileData(task.fileHandle, buf, slice.startPos, slice.length);
			if(sliceData == null)
				return 5009;
			int tout = iothread_uploadSlice(slice.sliceKey, sliceData);
			if(tout != 200)
				return tout;
			task.uploadedSize += sliceData.length;
			//切换到android ui线程回调
			post(new Runnable() {
				public void run() {
					onUploadProgress(task, task.uploadedSize);
				}
			});
		}
		return 200;
	}

	//读取文件数据
	private static byte[] readFileData(RandomAccessFile file, byte[] buf, long startPos, int toReadSize){
		try {
			//rset to file pos
			file.seek(startPos);
			file.read(buf);
		}catch (IOException ioe){
			ioe.printStackTrace();
			buf = null;
		}
		return buf;
	}
	
	//向服务器上传一个分片文件.
	private int iothread_uploadSlice(String sliceKey, byte[] sliceData) {
		//post the data to server.
		String url = IMCommService.instance.getIMServerApiUrl()+"/media/store";
		// The slice key and the user's id and sec travel in the query string. The body carries
		// only the raw slice bytes.
		url += "?id="+sliceKey+"&user="+IMCommService.instance.getUserId()+"&sec="+IMCommService.instance.getUserSec();
		int httpStatus = iothread_postData(url, sliceData);
		Log.d(TAG, "uploadSlice id="+sliceKey+", status="+httpStatus);
		return httpStatus;
	}

	//向服务器post提交数据. 返回http status
	private int iothread_postData(String url, byte[] data) {
		MediaType mediatype = MediaType.parse("binary/applicationdata");
		RequestBody formBody = RequestBody.create(mediatype, data);
		Request request = new Request.Builder().url(url).post(formBody).build();

		Response response;
		try {
			// The read timeout is far longer than for API calls, since a whole slice body is sent
			// in one request.
			// okhttp3 takes the timeouts per client, not per request
			response = OkHttpClient.getInstance().newBuilder().connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
					.readTimeout(100, java.util.concurrent.TimeUnit.SECONDS).build().newCall(request).execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 501;
		}
		// Only the status code is used, so the response is closed without reading its body. A
		// connection failure returns 501 instead.
		int code = response.code();
		response.close();
		return code;
	}

	//================================================================================
	//上传任务
	private static class UploadTask {
		public String taskId;
		public String filename;
		public RandomAccessFile fileHandle;
		public List<IMUtil.FileSliceInfo> fileSlices = new ArrayList<IMUtil.FileSliceInfo>();
		public long fileSize;
		public long uploadedSize;
		List<IMCommUploadListener> listeners = new ArrayList<IMCommUploadListener>();
	};
}
