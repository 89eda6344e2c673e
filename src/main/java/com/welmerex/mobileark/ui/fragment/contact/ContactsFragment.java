package com.welmerex.mobileark.ui.fragment.contact;

import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;

/**
 * The contacts tab. What other contact screens use of it: the A-Z index lookup.
 */
public class ContactsFragment {

	/**
	 * Position of the first contact whose short pinyin starts with the letter (case ignored);
	 * 0 for "#", an empty letter or an empty list; -1 when none does.
	 */
	public static int searchFirstNamePositionByChar(String letter, ArrayList<EnterDetailInfo> contacts) {
		if (letter == null || letter.trim().length() == 0 || "#".equals(letter) || contacts == null || contacts.isEmpty()) {
			return 0;
		}
		String first = letter.substring(0, 1).toUpperCase();
		for (int i = 0; i < contacts.size(); i++) {
			String py = contacts.get(i).mShortNamePY;
			if (py != null && py.length() > 0 && py.substring(0, 1).toUpperCase().equals(first)) {
				return i;
			}
		}
		return -1;
	}
}
