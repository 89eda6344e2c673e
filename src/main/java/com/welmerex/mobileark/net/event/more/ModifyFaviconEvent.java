/*
 * Type 1060 request whose payload is an image file.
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
 * 修改头像(1060)：请求体为头像图片，文件名在 filename 头中。
 */
public class ModifyFaviconEvent extends BaseRequest {

	private File file;

	public ModifyFaviconEvent(File file) {
		super(1060);
		this.file = file;
	}

	/**
	 * Each call builds a new entity that streams the file with type image/jpeg, whatever the
	 * file's real format.
	 */
	public HttpEntity getFileEntity() {
		return new FileEntity(file, "image/jpeg");
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		ArrayList<Header> headers = super.getHttpReqHead();
		// Appends the plain file name to the base headers, including the JSON Content-Type header.
		headers.add(new BasicHeader("filename", file.getName()));
		return headers;
	}
}
