package com.welmerex.mos.connect;

/**
 * Values of the contact connector.
 */
public class Constants {

	/** address that member photo paths are relative to; set from the contact server address */
	public static String PHOTOMOSURL = "";
}
