/*
 * Serializable holder with public fields and no logic; whoever builds the contact tree fills it.
 */
package com.welmerex.mobileark.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of the contact tree shown by ContactsLinearAdapter (my friends, my groups, my
 * department, the organisation, recent chats ...) with its rows.
 */
public class OrgLinearBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** which group: 1 friends, 2 group chats, 3 custom groups, 5 recent chats; 0 a department */
	public int id;
	public String name;
	public int imgResId;
	/** member count shown beside the name */
	public String num;
	/**
	 * These flags only steer how the group header is drawn; the down arrow is on unless cleared.
	 */
	public boolean isShowArrow = true;
	public boolean isShowRightArrow;
	public boolean isDefaultCollapse;
	/**
	 * Starts empty and non-null, so a group with no rows can be walked without a null check.
	 */
	public List<OrgLinearChildBean> childList = new ArrayList<OrgLinearChildBean>();
}
