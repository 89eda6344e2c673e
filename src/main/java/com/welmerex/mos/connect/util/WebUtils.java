/*
 * Builds form-encoded or multipart POST bodies from string maps and file items, sends them through
 * one shared call with per-request timeouts, and returns the reply text. The form variant can
 * instead write a non-JSON reply to a file. Both posts go through call, which rejects a
 * non-success status before any body is read, so each caller only deals with successful responses
 * and closes them itself.
 */
package com.welmerex.mos.connect.util;

import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.mos.connect.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form POSTs to the contact server (timeouts in ms). A reply that is not 2xx is an IOException.
 */
public class WebUtils {

	/**
	 * Posts the fields. With a path, a picture reply is saved there and answered as
	 * {"errcode":"0","errmsg":""}; a JSON reply (the server's error) is answered as it is.
	 */
	public static String doPost(String url, Map<String, String> params, int connectTimeout, int readTimeout, String path)
			throws IOException {
		// Entries with a null key or value are skipped, so a missing optional parameter is simply
		// not sent.
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				form.add(e.getKey(), e.getValue());
			}
		}
		Response rsp = call(url, form.build(), connectTimeout, readTimeout);
		try {
			MediaType type = rsp.body().contentType();
			// Without a path every reply comes back as text. With a path, only a content subtype
			// of json (for example application/json) comes back as text; any other type, or none
			// at all, is written to the file.
			if (path == null || type != null && "json".equals(type.subtype())) {
				return rsp.body().string();
			}
			File file = new File(path);
			// A bare file name has no parent, so mkdirs runs only when the path has a directory
			// part.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(rsp.body().bytes());
			} finally {
				out.close();
			}
			return "{\"errcode\":\"0\",\"errmsg\":\"\"}";
		} finally {
			// Closed on every path, including when opening or writing the file throws.
			rsp.close();
		}
	}

	/** Posts the fields and files as multipart/form-data. */
	public static String doPost(String url, Map<String, String> params, Map<String, FileItem> fileParams,
			int connectTimeout, int readTimeout) throws IOException {
		MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				form.addFormDataPart(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<String, FileItem> e : fileParams.entrySet()) {
			FileItem item = e.getValue();
			// Each file becomes a part named by its map key, carrying the item's file name and its
			// content typed by the item's MIME type.
			form.addFormDataPart(e.getKey(), item.getFileName(),
					RequestBody.create(MediaType.parse(item.getMimeType()), item.getContent()));
		}
		Response rsp = call(url, form.build(), connectTimeout, readTimeout);
		try {
			return rsp.body().string();
		} finally {
			rsp.close();
		}
	}

	private static Response call(String url, RequestBody body, int connectTimeout, int readTimeout) throws IOException {
		// A client is built from the shared instance with this call's connect and read timeouts in
		// milliseconds, and the POST then runs synchronously on the calling thread.
		Response rsp = OkHttpClient.getInstance().newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(readTimeout, TimeUnit.MILLISECONDS).build()
				.newCall(new Request.Builder().url(url).post(body).build()).execute();
		// A status outside 2xx closes the response here and surfaces as an IOException carrying
		// the code.
		if (!rsp.isSuccessful()) {
			rsp.close();
			throw new IOException("server answered " + rsp.code());
		}
		return rsp;
	}
}
