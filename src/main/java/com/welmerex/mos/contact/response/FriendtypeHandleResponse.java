/*
 * Plain data holder for a list of friend groups, each with an id, a name and a deletable flag kept
 * as text.
 */
package com.welmerex.mos.contact.response;

import java.util.ArrayList;

/**
 * The user's friend groups.
 */
public class FriendtypeHandleResponse {

	public ArrayList<TypeInfo> list;

	public static class TypeInfo {
		public String typeid;
		public String typename;
		/** "0": the group cannot be deleted */
		public String deletable;
	}
}
