package com.welmerex.mos.connect.parser.json;

import com.google.gson.Gson;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.FhContactParser;
import com.welmerex.mos.connect.FhContactResponse;

/**
 * Reads a JSON reply into the response class. DefaultFhClient hides "\\u" escapes as "%m1_p6_u"
 * before parsing; they are put back here.
 */
public class ObjectJsonParser<T extends FhContactResponse> implements FhContactParser<T> {

	private final Class<T> clazz;

	public ObjectJsonParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T parse(String rsp) throws ApiException {
		if (rsp == null) {
			return null;
		}
		// an unreadable reply throws (JsonParseException): DefaultFhClient logs it as a business error
		return new Gson().fromJson(rsp.replace("%m1_p6_u", "\\u"), clazz);
	}
}
