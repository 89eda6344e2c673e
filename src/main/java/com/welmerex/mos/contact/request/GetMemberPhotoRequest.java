/*
 * Binds the getmemberphoto method and its memberid field to PictureRequest, which adds the session
 * and checks the id and path.
 */
package com.welmerex.mos.contact.request;

/**
 * Fetches the member's picture (memberid) from the contact server into the file at path.
 */
public class GetMemberPhotoRequest extends PictureRequest {

	public GetMemberPhotoRequest(String memberid, String path) {
		super("getmemberphoto", "memberid", memberid, path);
	}
}
