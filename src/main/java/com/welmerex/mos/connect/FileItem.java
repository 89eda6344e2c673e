/*
 * Holds one file to upload, either a file on disk that is read when needed or a name with its
 * bytes in memory.
 */
package com.welmerex.mos.connect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * A file sent with a request: a file on disk, or a name with its bytes.
 */
public class FileItem {

	private File file;
	private String fileName;
	private byte[] content;
	private String mimeType;

	public FileItem(File file) {
		this.file = file;
	}

	public FileItem(String fileName, byte[] content, String mimeType) {
		this.fileName = fileName;
		this.content = content;
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return file != null ? file.getName() : fileName;
	}

	public String getMimeType() {
		// Without a given type, which includes every item made from a file, the generic binary
		// type is used.
		return mimeType != null ? mimeType : "application/octet-stream";
	}

	public byte[] getContent() throws IOException {
		// A file is read whole on every call, in 8 KB chunks, and the bytes are not kept; the
		// stream is closed even when reading fails.
		if (content == null && file != null) {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		}
		return content;
	}
}
