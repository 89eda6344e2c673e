/*
 * Adds only a class name, VcardEmailInfo, to the type and value inherited from JSVcardInfoValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * Script object of one email entry of a contact: its type (the contacts slot) and value.
 */
public class JSVcardEmailInfoValue extends JSVcardInfoValue {

	@Override
	public String getClassName() {
		return "VcardEmailInfo";
	}
}
