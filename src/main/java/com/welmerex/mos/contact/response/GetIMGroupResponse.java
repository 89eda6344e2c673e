/*
 * Only a nested data class lives here; the outer class holds no state of its own.
 */
package com.welmerex.mos.contact.response;

import java.io.Serializable;

/**
 * An IM group as the contact module describes it.
 */
public class GetIMGroupResponse {

	/**
	 * Serializable, so an instance can be written whole with Java serialization; every field is
	 * text except reName, and that includes the member count.
	 */
	public static class IMGroupInfo implements Serializable {
		/** local IM group id */
		public String im_groupid;
		public String group_id;
		public String name;
		public String count;
		/** notice */
		public String declared;
		/** "1": no notifications */
		public String disturb;
		public String owner;
		public String permission;
		public String create_time;
		/** group type; YuntxGroupInfo.FHISDISCUSS for a discussion */
		public String isdiscuss;
		/** YuntxGroupInfo.RENAME_DO or RENAME_UNDO */
		public int reName;
	}
}
