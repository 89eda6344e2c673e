/*
 * One contact's fields, exposed to scripts as Rhino jsGet_/jsSet_ properties and filled by
 * GetVcardsTask. The text fields stay null unless set, and mobile and email each hold a single
 * value alongside the full phones and emails lists.
 */
package com.welmerex.gaea.client.html.js;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object of one contact (vCard) from the phone's contacts.
 */
public class JSVcardValue extends ScriptableObject {
	/**
	 * Public so GetVcardsTask can add entries directly. These lists have no setter, and scripts
	 * only read them through jsGet_phones and jsGet_emails.
	 */
	public ArrayList phones = new ArrayList();
	public ArrayList emails = new ArrayList();
	/**
	 * The scalar properties. GetVcardsTask sets address, email, birthday and company only when
	 * they are non-empty.
	 */
	private String id, name, mobile, address, email, birthday, company;
	private JSVcardGroupInfoValue groupInfo;

	@Override
	public String getClassName() {
		return "Vcard";
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public String jsGet_id() {
		return id;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_mobile(String mobile) {
		this.mobile = mobile;
	}

	public String jsGet_mobile() {
		return mobile;
	}

	public void jsSet_address(String address) {
		this.address = address;
	}

	public String jsGet_address() {
		return address;
	}

	public void jsSet_email(String email) {
		this.email = email;
	}

	public String jsGet_email() {
		return email;
	}

	public void jsSet_birthday(String birthday) {
		this.birthday = birthday;
	}

	public String jsGet_birthday() {
		return birthday;
	}

	public void jsSet_company(String company) {
		this.company = company;
	}

	public String jsGet_company() {
		return company;
	}

	public void jsSet_groupInfo(JSVcardGroupInfoValue groupInfo) {
		this.groupInfo = groupInfo;
	}

	public JSVcardGroupInfoValue jsGet_groupInfo() {
		return groupInfo;
	}

	/**
	 * A new NativeArray is built on every read, so two reads of phones give two distinct script
	 * arrays.
	 */
	public Object jsGet_phones() {
		return new NativeArray(phones);
	}

	public Object jsGet_emails() {
		return new NativeArray(emails);
	}
}
