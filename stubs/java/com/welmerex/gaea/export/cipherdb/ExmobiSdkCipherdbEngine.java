// Stand-in for the gaea engine's SQLCipher database encryption SDK (not available): the export is the
// sprite engine's (FHSdkDBCipherHelper.export) through the sqlcipher stand-in, so the copy is NOT
// encrypted; the original stays.
package com.welmerex.gaea.export.cipherdb;

import android.content.Context;

import com.welmerex.sprite.db_cipher.FHSdkDBCipherHelper;

import java.io.File;

public class ExmobiSdkCipherdbEngine {

	/** Copies the database at origPath into encryptPath under password; false when it is missing or fails. */
	public static boolean encryptDb(Context context, String origPath, String encryptPath, String password) {
		if (origPath == null || encryptPath == null || !new File(origPath).isFile()) {
			return false;
		}
		try {
			File copy = new File(encryptPath);
			copy.getParentFile().mkdirs();
			copy.createNewFile();
			FHSdkDBCipherHelper.export(new File(origPath), copy, password);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
