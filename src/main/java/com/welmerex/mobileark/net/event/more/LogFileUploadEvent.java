/*
 * Type 36867 request whose payload is the file itself.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;

/**
 * 日志文件上传(36867，/clientupload)：请求体为日志压缩包，文件名在 filename 头中。
 */
public class LogFileUploadEvent extends BaseRequest {

	private File file;

	public LogFileUploadEvent(File file) {
		super(36867);
		this.file = file;
	}

	/**
	 * Each call builds a new entity that streams the file's bytes as application/octet-stream.
	 */
	public HttpEntity getFileEntity() {
		return new FileEntity(file, "application/octet-stream");
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		ArrayList<Header> headers = super.getHttpReqHead();
		// Adds the plain file name to the base headers. The base JSON Content-Type header remains
		// in the list.
		headers.add(new BasicHeader("filename", file.getName()));
		return headers;
	}
}
