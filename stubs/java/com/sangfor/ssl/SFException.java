package com.sangfor.ssl;

/**
 * Stand-in for the Sangfor SSL VPN client library's exception (the library itself is not available).
 */
public class SFException extends Exception {

	private static final long serialVersionUID = 1L;

	public SFException(String message) {
		super(message);
	}
}
