/*
 * Reads every row of the contacts Data table in display-name order and folds the rows into one
 * record per contact id. The first row of an id creates the record, and each row then fills one
 * field according to its MIME type and type column. The LinkedHashMap keeps first-seen order, so
 * the results stay sorted by name. Full reads first load the groups table to name each contact's
 * group, while brief reads skip groups and keep only phones. The text filter runs after all rows
 * are folded, so a contact matches on any of its phones.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone's contacts (ContactsContract) into contact records, in name order.
 */
public class ContactUtil {

	public static ArrayList getContacts(Activity activity) {
		return read(activity, false, null);
	}

	/** Name and phones only. */
	public static ArrayList getBriefContacts(Activity activity) {
		return read(activity, true, null);
	}

	/** Contacts whose name or one of whose phones contains the text. */
	public static ArrayList findContacts(Activity activity, String text, boolean brief) {
		return read(activity, brief, text);
	}

	private static ArrayList read(Activity activity, boolean brief, String filter) {
		LinkedHashMap<String, ScrollContainer> contacts = new LinkedHashMap<String, ScrollContainer>();
		// A brief read skips the groups query; fill never uses the map then, because it returns
		// before reaching the group branch.
		Map<String, String[]> groups = brief ? null : readGroups(activity);
		Cursor c = activity.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2 },
				null, null, Data.DISPLAY_NAME + " ASC");
		// A null cursor gives an empty list.
		if (c == null)
			return new ArrayList();
		try {
			while (c.moveToNext()) {
				String id = c.getString(0);
				ScrollContainer contact = contacts.get(id);
				if (contact == null) {
					contact = new ScrollContainer();
					contact.id = id;
					contact.name = c.getString(1);
					contacts.put(id, contact);
				}
				// DATA2 holds the type; a null type is passed as -1, which lands in the default
				// slot.
				fill(contact, c.getString(2), c.getString(3), c.isNull(4) ? -1 : c.getInt(4), brief, groups);
			}
		} finally {
			c.close();
		}
		ArrayList result = new ArrayList();
		for (ScrollContainer contact : contacts.values()) {
			if (filter == null || matches(contact, filter))
				result.add(contact);
		}
		return result;
	}

	private static void fill(ScrollContainer contact, String mime, String value, int type, boolean brief,
			Map<String, String[]> groups) {
		if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
			// The slot number is the phone type; types outside 1..7, custom types and a missing
			// type all go to slot 0, and a later row of the same type overwrites an earlier one.
			switch (type) {
			case 1: contact.phoneType1 = value; break;
			case 2: contact.phoneType2 = value; break;
			case 3: contact.phoneType3 = value; break;
			case 4: contact.phoneType4 = value; break;
			case 5: contact.phoneType5 = value; break;
			case 6: contact.phoneType6 = value; break;
			case 7: contact.phoneType7 = value; break;
			default: contact.phoneType0 = value; break;
			}
			return;
		}
		// A brief read stops here, so all rows other than phones are ignored.
		if (brief)
			return;
		if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
			switch (type) {
			case 1: contact.emailType1 = value; break;
			case 2: contact.emailType2 = value; break;
			case 3: contact.emailType3 = value; break;
			default: contact.emailType0 = value; break;
			}
		} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
			contact.address = value;
		} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)
				&& type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
			contact.birthday = value;
		} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
			contact.company = value;
		} else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime) && contact.groupId == null) {
			String[] group = groups.get(value);
			contact.groupId = value;
			contact.groupName = group == null ? "" : group[0];
			contact.groupIsSystem = group == null ? "false" : group[1];
		}
	}

	/** Group row id -> {title, "true"/"false" for a system group}. */
	private static Map<String, String[]> readGroups(Activity activity) {
		Map<String, String[]> groups = new HashMap<String, String[]>();
		Cursor c = activity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
						ContactsContract.Groups.SYSTEM_ID }, null, null, null);
		if (c == null)
			return groups;
		try {
			while (c.moveToNext())
				groups.put(c.getString(0), new String[] { c.getString(1), c.isNull(2) ? "false" : "true" });
		} finally {
			c.close();
		}
		return groups;
	}

	private static boolean matches(ScrollContainer contact, String text) {
		// Matching is a case-sensitive substring test on the name and then on each of the eight
		// phone slots; emails are not searched.
		if (contact.name != null && contact.name.contains(text))
			return true;
		String[] phones = { contact.phoneType0, contact.phoneType1, contact.phoneType2, contact.phoneType3,
				contact.phoneType4, contact.phoneType5, contact.phoneType6, contact.phoneType7 };
		for (String phone : phones) {
			if (phone != null && phone.contains(text))
				return true;
		}
		return false;
	}
}
