/*
 * Wraps a member's contact details; ComparatorImpl sorts by them and treats a null info as having
 * no pinyin.
 */
package com.welmerex.mos.contact.model;

import java.io.Serializable;

/**
 * A member of an IM group, with the member's contact details.
 */
public class IMGroupMemberInfo implements Serializable {
	public EnterDetailInfo info;
}
