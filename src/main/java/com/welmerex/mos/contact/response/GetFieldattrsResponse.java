/*
 * Data holder for a list of member field descriptions; each entry pairs a key with a title and an
 * integer sort position.
 */
package com.welmerex.mos.contact.response;

import java.util.ArrayList;

/**
 * The member fields the organisation shows (key, title, order).
 */
public class GetFieldattrsResponse {

	public ArrayList<FieldattrsData> list;

	public static class FieldattrsData {
		public String attribute_key;
		public String attribute_name;
		public int sort;
	}
}
