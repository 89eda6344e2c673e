/*
 * Computes the MD5 digest of a byte array with the platform MessageDigest and turns it into text
 * with MD5Utils.toHex.
 */
package com.welmerex.mobileark.crpto.util;

import com.welmerex.mobileark.utils.MD5Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Util {

	public static String createDigestStr(byte[] data) {
		try {
			return MD5Utils.toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so a missing algorithm is rethrown unchecked
			// instead of being declared.
			throw new IllegalStateException(e);
		}
	}
}
