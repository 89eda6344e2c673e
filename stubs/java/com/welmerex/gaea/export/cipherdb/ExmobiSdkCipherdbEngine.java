// Stand-in for the SQLCipher database encryption SDK (not available): no database can be
// encrypted, so every request answers false.
package com.welmerex.gaea.export.cipherdb;

import android.content.Context;

public class ExmobiSdkCipherdbEngine {

	public static boolean encryptDb(Context context, String origPath, String encryptPath, String password) {
		return false;
	}
}
