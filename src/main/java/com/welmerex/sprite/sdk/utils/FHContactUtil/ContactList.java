/*
 * Wraps the list that ContactAccess1 builds. getContacts returns that same list object, so changes
 * a caller makes to it are seen by every holder of this ContactList.
 */
package com.welmerex.sprite.sdk.utils.FHContactUtil;

import java.util.ArrayList;

/**
 * The contacts ContactAccess1 read
 */
public class ContactList {
	private final ArrayList<ContactCustom> contacts;

	public ContactList(ArrayList<ContactCustom> contacts) {
		this.contacts = contacts;
	}

	public ArrayList<ContactCustom> getContacts() {
		return contacts;
	}
}
