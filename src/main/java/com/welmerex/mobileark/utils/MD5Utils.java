/*
 * Turns a string's UTF-8 bytes into an MD5 digest written as 32 lowercase hex characters; a null
 * input or a digest failure gives an empty string.
 */
package com.welmerex.mobileark.utils;

import java.security.MessageDigest;

/**
 * md5 摘要(32 位小写十六进制)。
 */
public class MD5Utils {

	public static String GetMD5Code(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble comes first, then the low one; masking with 0xf drops the sign of a
			// negative byte, so the byte 0xAB gives "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
