/*
 * Holds one contact's data. Only code in this package writes the fields, because they are
 * package-private, and getters expose them to everyone else. The phone, email and postal lists
 * start empty and are never replaced, so they are never null. The getters return these same list
 * objects, not copies.
 */
package com.welmerex.sprite.sdk.utils.FHContactUtil;

import java.util.ArrayList;

/**
 * One contact read from the contacts provider: name, phones, e-mails, postal addresses (each
 * with its provider type as text), company, birthday and group.
 */
public class ContactCustom {

	/**
	 * 一个电话/邮箱/地址: 类型 (provider 的 TYPE_* 数字文本) 与值
	 */
	public static class Item {
		private final String type;
		private final String value;

		public Item(String type, String value) {
			this.type = type;
			this.value = value;
		}

		public String getType() {
			return type;
		}

		/**
		 * getNumber and getAddress return the same value. Which name reads better depends on
		 * whether the Item came from the phone, email or structPost list.
		 */
		public String getNumber() {
			return value;
		}

		public String getAddress() {
			return value;
		}
	}

	String id;
	String displayName;
	String company;
	String birthday;
	String groupId;
	String groupName;
	String isSystemGroup;
	/**
	 * A contact with no phone rows ends up with this empty list rather than null. The same holds
	 * for email and structPost.
	 */
	final ArrayList<Item> phone = new ArrayList<Item>();
	final ArrayList<Item> email = new ArrayList<Item>();
	final ArrayList<Item> structPost = new ArrayList<Item>();

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ArrayList<Item> getPhone() {
		return phone;
	}

	public ArrayList<Item> getEmail() {
		return email;
	}

	public ArrayList<Item> getStructPost() {
		return structPost;
	}

	public String getCompany() {
		return company;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * "1" 系统分组, "0" 否
	 */
	public String getisSystemGroup() {
		return isSystemGroup;
	}
}
