/*
 * Adds only a class name, VcardPhoneInfo, to the type and value inherited from JSVcardInfoValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * Script object of one phone entry of a contact: its type (the contacts slot) and value.
 */
public class JSVcardPhoneInfoValue extends JSVcardInfoValue {

	@Override
	public String getClassName() {
		return "VcardPhoneInfo";
	}
}
