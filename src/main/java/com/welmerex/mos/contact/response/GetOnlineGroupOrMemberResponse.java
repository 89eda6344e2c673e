/*
 * Data holder for one department's contents: a single list mixes child departments and members,
 * and readers check each entry's type to tell which kind it is.
 */
package com.welmerex.mos.contact.response;

import java.util.List;

/**
 * The child departments and members of one department, read from the contact server.
 */
public class GetOnlineGroupOrMemberResponse {

	public List<GroupOrMemberData> list;

	public static class GroupOrMemberData {
		/** "1" department, "2" member */
		public String type;
		public String photo;
		public String contactid;
		public String displayname;
		public String jianpin;
		/** number of members below a department */
		public String memberCountAll;
		public String im_account;
		public String username;
	}
}
