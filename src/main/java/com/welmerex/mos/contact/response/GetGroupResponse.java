/*
 * Data holder for a flat list of departments; each entry names its parent through parent_id, so
 * the tree can be rebuilt from the list.
 */
package com.welmerex.mos.contact.response;

import java.util.ArrayList;

/**
 * Departments of the organisation.
 */
public class GetGroupResponse {

	public ArrayList<GroupData> list;

	public static class GroupData {
		public String group_id;
		public String name;
		public String parent_id;
		/** department path, parts separated by a backslash */
		public String full_name;
		public int sort;
	}
}
