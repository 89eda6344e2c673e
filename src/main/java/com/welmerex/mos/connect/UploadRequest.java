/*
 * Adds named files to a request's form fields, to be sent as multipart parts.
 */
package com.welmerex.mos.connect;

import java.util.Map;

/**
 * A request that also sends files (multipart form).
 */
public interface UploadRequest<T extends FhContactResponse> extends FhContactRequest<T> {

	Map<String, FileItem> getFileParams();
}
