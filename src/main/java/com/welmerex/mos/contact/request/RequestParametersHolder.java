/*
 * Holds the application parameter map of one request: setApplicationParams stores the map and
 * getApplicationParams returns that same map, or null until it is set.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.connect.util.ContHashMap;

/**
 * The fields of one contact server request as sent.
 */
public class RequestParametersHolder {

	private ContHashMap applicationParams;

	public void setApplicationParams(ContHashMap applicationParams) {
		this.applicationParams = applicationParams;
	}

	public ContHashMap getApplicationParams() {
		return applicationParams;
	}
}
