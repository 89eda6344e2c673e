/*
 * Data holder for changes to friends since a time: three lists with the same entry shape, split
 * into new, deleted and unanswered, plus the server's timestamp as text.
 */
package com.welmerex.mos.contact.response;

import java.util.ArrayList;

/**
 * Changes of the user's friends since a time: new, deleted and not yet answered requests.
 */
public class GetMyFriendResponse {

	public String timestamp;
	public ArrayList<FriendInfo> new_list;
	public ArrayList<FriendInfo> delete_list;
	public ArrayList<FriendInfo> undeallist;

	/**
	 * One entry shape serves all three lists; reqloginid and accloginid tell which side asked and
	 * which side accepted.
	 */
	public static class FriendInfo {
		/** friend group */
		public String typeid;
		public String friendid;
		/** account that accepted */
		public String accloginid;
		/** account that asked */
		public String reqloginid;
		public String modifiedtime;
		public String reqimaccount;
	}
}
