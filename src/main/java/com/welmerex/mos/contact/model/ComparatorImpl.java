/*
 * Sorts IMGroupMemberInfo by their members' short pinyin, ignoring case; a missing info or pinyin
 * sorts after every filled one.
 */
package com.welmerex.mos.contact.model;

import java.util.Comparator;

/**
 * Orders group members by the short pinyin of their names (A-Z; members without one last).
 */
public class ComparatorImpl implements Comparator<IMGroupMemberInfo> {

	@Override
	public int compare(IMGroupMemberInfo lhs, IMGroupMemberInfo rhs) {
		String a = lhs.info == null ? null : lhs.info.mShortNamePY;
		String b = rhs.info == null ? null : rhs.info.mShortNamePY;
		if (a == null || a.length() == 0) {
			// Both empty count as equal; only lhs empty gives 1, so lhs goes after "abc".
			return b == null || b.length() == 0 ? 0 : 1;
		}
		if (b == null || b.length() == 0) {
			return -1;
		}
		return a.compareToIgnoreCase(b);
	}
}
