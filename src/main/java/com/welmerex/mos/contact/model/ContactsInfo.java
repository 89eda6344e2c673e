package com.welmerex.mos.contact.model;

import java.io.Serializable;

/**
 * What every contact entry shows in lists: its name and the short pinyin the A-Z index uses.
 */
public class ContactsInfo implements Serializable {

	/** display name */
	public String mName;
	/** short pinyin of the name, for the A-Z index */
	public String mShortNamePY;
}
