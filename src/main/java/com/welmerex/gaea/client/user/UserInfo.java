/*
 * Mutable holder of four user fields, each starting as an empty string rather than null.
 */
package com.welmerex.gaea.client.user;

/**
 * The signed-in user as the engine sends it in request headers.
 */
public class UserInfo {
	public String msisdn = "";
	public String pin = "";
	public String ec = "";
	public String name = "";
}
