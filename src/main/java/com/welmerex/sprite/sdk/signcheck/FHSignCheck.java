/*
 * Reads the app's own signing certificates from PackageManager, hashes each with SHA-1 into
 * upper-case hex pairs joined by colons, and compares the result with the expected fingerprint
 * given to the constructor.
 */
package com.welmerex.sprite.sdk.signcheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the app is signed with the expected certificate (SHA-1, "AA:BB:..." form).
 */
public class FHSignCheck {
	private final Context mContext;
	private final String mSha1;

	public FHSignCheck(Context context, String sha1) {
		mContext = context;
		mSha1 = sha1;
	}

	/**
	 * True only when a signing certificate of the package has the expected SHA-1.
	 */
	public boolean check() {
		// With no expected fingerprint or no context the check fails.
		if (mSha1 == null || mContext == null) {
			return false;
		}
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return false;
			}
			for (Signature signature : info.signatures) {
				// The expected value is trimmed and compared without regard to case, so "
				// aa:0b:... " matches "AA:0B:...".
				if (mSha1.trim().equalsIgnoreCase(sha1(signature.toByteArray()))) {
					return true;
				}
			}
		} catch (Exception e) {
			// Any failure while looking up the package or hashing counts as a mismatch.
			return false;
		}
		return false;
	}

	private static String sha1(byte[] cert) throws Exception {
		// A SHA-1 digest is 20 bytes, which gives 20 hex pairs and 19 colons, 59 characters in
		// all.
		byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			// Masking with 0xFF keeps negative bytes positive, so the byte -1 prints as "FF" and
			// not as a sign-extended value.
			sb.append(String.format("%02X", digest[i] & 0xFF));
		}
		return sb.toString();
	}
}
