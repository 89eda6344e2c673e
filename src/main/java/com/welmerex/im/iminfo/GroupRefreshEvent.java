/*
 * Immutable event holding only the changed group's id; with no setter, the id is fixed at
 * construction.
 */
package com.welmerex.im.iminfo;

/**
 * Event: the group with this id changed and its screens should reload it.
 */
public class GroupRefreshEvent {

	private String groupId;

	public GroupRefreshEvent(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
