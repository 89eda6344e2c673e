/*
 * Row model of a group. The static factory fills every field except permission and createtime,
 * which callers set afterwards. A static helper reads the current user's no-disturb flag from
 * parallel member and status arrays.
 */
package com.welmerex.im.iminfo;

import android.text.TextUtils;

import com.welmerex.mos.contact.config.GlobalConfig;

import java.io.Serializable;

/**
 * A chat group as kept in the local IM database (table im_group).
 */
public class YuntxGroupInfo implements Serializable {

	/** the name was set by a user */
	public static final int RENAME_DO = 1;
	/** no name set: a discussion takes its name from its first message */
	public static final int RENAME_UNDO = 0;
	/** isdiscuss value of a discussion (type 0, created to be dismissed) */
	public static final String FHISDISCUSS = "0";

	private String groupid;
	private String name;
	private String declared;
	private String grouptodo;
	private String owner;
	private int count;
	private int isnodisturb;
	private String isdiscuss;
	private int rename;
	private int permission;
	private String createtime;
	/** "-1": keep the stored time */
	private String updatetime;

	/**
	 * Builds a row from server values; permission stays 0 and createtime null until they are set.
	 * updatetime is kept as its decimal string, so -1 becomes "-1", the marker for keeping the
	 * stored time.
	 */
	public static YuntxGroupInfo getGroupInfo(String groupid, String name, String declared,
			String grouptodo, String owner, int count, int isnodisturb, String isdiscuss,
			int rename, long updatetime) {
		YuntxGroupInfo info = new YuntxGroupInfo();
		info.groupid = groupid;
		info.name = name;
		info.declared = declared;
		info.grouptodo = grouptodo;
		info.owner = owner;
		info.count = count;
		info.isnodisturb = isnodisturb;
		info.isdiscuss = isdiscuss;
		info.rename = rename;
		info.updatetime = "" + updatetime;
		return info;
	}

	/** The block status (1 = no disturb) of the current user among the members. */
	public static int getMyIsDisturb(int[] members, int[] blockStatus) {
		// Missing arrays or no logged-in account count as not muted (0).
		if (members == null || blockStatus == null || TextUtils.isEmpty(GlobalConfig.im_account)) {
			return 0;
		}
		// Scans only up to the shorter array and matches the member whose number as text equals
		// the current account, e.g. members {7, 9}, blockStatus {0, 1} and account "9" give 1.
		for (int i = 0; i < members.length && i < blockStatus.length; i++) {
			if (String.valueOf(members[i]).equals(GlobalConfig.im_account)) {
				// Any status other than 1 counts as 0, and a user who is not among the members
				// also gets 0.
				return blockStatus[i] == 1 ? 1 : 0;
			}
		}
		return 0;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeclared() {
		return declared;
	}

	public String getGrouptodo() {
		return grouptodo;
	}

	public String getOwner() {
		return owner;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIsnodisturb() {
		return isnodisturb;
	}

	public String getIsdiscuss() {
		return isdiscuss;
	}

	public void setIsdiscuss(String isdiscuss) {
		this.isdiscuss = isdiscuss;
	}

	public int getRename() {
		return rename;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
