package com.welmerex.mos.connect;

/**
 * A client of the contact (MOS) server: sends a request, answers its response object.
 */
public interface FhHttpClient {

	<T extends FhContactResponse> T execute(FhContactRequest<T> request) throws ApiException;

	<T extends FhContactResponse> T execute(FhContactRequest<T> request, String session) throws ApiException;
}
