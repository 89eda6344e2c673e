/*
 * Describes one contact server call: its form fields, the class its reply is read into, and a
 * field check that throws ApiRuleException.
 */
package com.welmerex.mos.connect;

import java.util.Map;

/**
 * A request to the contact server: its form fields (with "method"), the class its reply is read
 * into, and a check of its fields before it is sent.
 */
public interface FhContactRequest<T extends FhContactResponse> {

	Class<T> getResponseClass();

	Map<String, String> getTextParams();

	void check() throws ApiRuleException;
}
