/*
 * Builds the contact list by reading every row of the provider's data table once, sorted by
 * contact id. Rows that share a contact id are merged into one ContactCustom, held in a map that
 * keeps insertion order. Each row's mime type decides which field or list receives its DATA1
 * value, with its DATA2 type text. A group membership row starts a second query on the groups
 * table to fill in the group name and read-only flag. The finally blocks close each cursor even
 * when reading throws.
 */
package com.welmerex.sprite.sdk.utils.FHContactUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads all contacts from the contacts provider's data table in one pass.
 */
public class ContactAccess1 {

	/**
	 * Only five columns are fetched, and the loop reads them by position: 0 id, 1 mime type, 2
	 * display name, 3 DATA1, 4 DATA2. Reordering the projection means changing every getString
	 * index below.
	 */
	public ContactList newContactList(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Keeps each contact in the order its first row appears in the cursor, so the returned
		// list follows the cursor's sort by contact id.
		LinkedHashMap<String, ContactCustom> contacts = new LinkedHashMap<String, ContactCustom>();
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.MIMETYPE,
				ContactsContract.Contacts.DISPLAY_NAME, Data.DATA1, Data.DATA2 }, null, null, Data.CONTACT_ID);
		if (cursor == null) {
			// A null cursor gives an empty ContactList rather than null, so callers can always
			// call getContacts().
			return new ContactList(new ArrayList<ContactCustom>());
		}
		try {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				// A row with no contact id cannot be merged into any contact, so it is skipped.
				if (id == null) {
					continue;
				}
				ContactCustom contact = contacts.get(id);
				if (contact == null) {
					contact = new ContactCustom();
					contact.id = id;
					contacts.put(id, contact);
				}
				// Only the first non-null display name seen for a contact is kept. Its later rows
				// do not replace it.
				if (contact.displayName == null) {
					contact.displayName = cursor.getString(2);
				}
				String mime = cursor.getString(1);
				String data1 = cursor.getString(3);
				String type = cursor.getString(4);
				if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.phone.add(new ContactCustom.Item(type, data1));
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.email.add(new ContactCustom.Item(type, data1));
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.structPost.add(new ContactCustom.Item(type, data1));
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					// A later organization row for the same contact overwrites an earlier one, so
					// only one company is kept.
					contact.company = data1;
				} else if (Event.CONTENT_ITEM_TYPE.equals(mime)
						&& String.valueOf(Event.TYPE_BIRTHDAY).equals(type)) {
					// DATA2 is read as text, so the event type is compared against the text form
					// of TYPE_BIRTHDAY. Events of any other type are dropped.
					contact.birthday = data1;
				} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
					// Each membership row overwrites groupId and the group fields, so the
					// contact's last membership row in the cursor decides its group.
					contact.groupId = data1;
					readGroup(resolver, contact);
				}
			}
		} finally {
			cursor.close();
		}
		return new ContactList(new ArrayList<ContactCustom>(contacts.values()));
	}

	/**
	 * Looks up one group by _ID. When the query gives no cursor or no row, groupName and
	 * isSystemGroup keep their earlier values. A non-zero GROUP_IS_READ_ONLY becomes "1",
	 * otherwise "0".
	 */
	private static void readGroup(ContentResolver resolver, ContactCustom contact) {
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
				ContactsContract.Groups.TITLE, ContactsContract.Groups.GROUP_IS_READ_ONLY },
				ContactsContract.Groups._ID + "=?", new String[] { contact.groupId }, null);
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				contact.groupName = cursor.getString(0);
				contact.isSystemGroup = cursor.getInt(1) != 0 ? "1" : "0";
			}
		} finally {
			cursor.close();
		}
	}
}
