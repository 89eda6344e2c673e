/*
 * Turns a reply body into the typed response of its request.
 */
package com.welmerex.mos.connect;

/**
 * Reads a contact server reply into its response object.
 */
public interface FhContactParser<T extends FhContactResponse> {

	T parse(String rsp) throws ApiException;
}
