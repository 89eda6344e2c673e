/*
 * Carries one member row from the contact database, filled by MemberHelper.readMember and
 * queryMembers, plus fields callers fill themselves.
 */
package com.welmerex.mos.contact.model;

import java.io.Serializable;

/**
 * A member of the organisation (contact): ids, names, photos, department and IM account.
 */
public class EnterDetailInfo extends ContactsInfo implements Serializable {

	/** member id */
	public String mID;
	public String im_account;
	/** thumbnail address */
	public String mPhoto;
	/** full-size photo address */
	public String mbigPhoto;
	/**
	 * queryMembers fills this with the member's own department or, when that is empty, the name of
	 * the department stored with the row.
	 */
	public String mDepartment;
	/** full department path, levels separated by "\\" */
	public String full_name = "";
	/** login name (account) */
	public String username;
	/** visibility level of the member */
	public String contactlevel;

	/** One extra field of a member (its key and value), as the organisation defines them. */
	public static class ExpendField implements Serializable {
		public String key;
		public String value;
	}
}
