/*
 * A plain holder with one public, mutable field for the access point's MAC address.
 */
package com.welmerex.gaea.client.util.location;

/**
 * A wifi access point seen by the phone, as sent to the location service.
 */
public class WifiInfo {
	public String macAddress;
}
