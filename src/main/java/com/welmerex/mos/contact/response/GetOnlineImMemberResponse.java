/*
 * Data holder for members looked up by IM account; each entry repeats its im_account, which ties
 * it to the account it was looked up by.
 */
package com.welmerex.mos.contact.response;

import java.util.List;

/**
 * Members found by their IM accounts on the contact server.
 */
public class GetOnlineImMemberResponse {

	public List<SimpleIMMemberData> list;

	public static class SimpleIMMemberData {
		public String member_id;
		public String displayname;
		public String jianpin;
		public String im_account;
		public String bigphoto;
		/** department path, parts separated by a backslash */
		public String full_name;
		public String username;
	}
}
