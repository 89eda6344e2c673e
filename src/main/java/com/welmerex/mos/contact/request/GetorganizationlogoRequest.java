/*
 * Binds the getorganizationlogo method and its ecid field to PictureRequest, which adds the
 * session and checks the id and path.
 */
package com.welmerex.mos.contact.request;

/**
 * Fetches the organization's picture (ecid) from the contact server into the file at path.
 */
public class GetorganizationlogoRequest extends PictureRequest {

	public GetorganizationlogoRequest(String ecid, String path) {
		super("getorganizationlogo", "ecid", ecid, path);
	}
}
