package com.sangfor.ssl.common;

/**
 * Stand-in for the Sangfor SSL VPN client library's helpers (the library itself is not available):
 * only the address conversion the app calls, done for real.
 */
public class VpnCommon {

	/** "a.b.c.d" to the number a*2^24 + b*2^16 + c*2^8 + d; 0 for anything that is not IPv4. */
	public static long ipToLong(String ip) {
		if (ip == null) {
			return 0;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long value = 0;
		try {
			for (String part : parts) {
				int n = Integer.parseInt(part);
				if (n < 0 || n > 255) {
					return 0;
				}
				value = (value << 8) | n;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}
