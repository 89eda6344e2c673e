/*
 * A mutable record with public fields that ContactUtil fills in place; every field is text, and
 * fields never filled stay null.
 */
package com.welmerex.gaea.client.util;

/**
 * One contact of the phone as the contact lookups return it: phones and emails by their
 * contacts type (slot number = type), address, birthday, company and its first group.
 */
public class ScrollContainer {
	public String id;
	public String name;
	/**
	 * Slot 0 takes custom types, missing types and types outside 1..7; each slot holds the last
	 * phone read of its type.
	 */
	public String phoneType0, phoneType1, phoneType2, phoneType3, phoneType4, phoneType5, phoneType6, phoneType7;
	/**
	 * Slot 0 takes every email type other than 1, 2 and 3.
	 */
	public String emailType0, emailType1, emailType2, emailType3;
	public String address;
	public String birthday;
	public String company;
	public String groupId;
	public String groupName;
	/** "true" for a group the system made, else "false" */
	public String groupIsSystem;
}
