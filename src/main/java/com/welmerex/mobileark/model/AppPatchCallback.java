/*
 * One-method callback; implementers must check for an empty value before treating it as an md5.
 */
package com.welmerex.mobileark.model;

/**
 * Told when an Android package patch was applied: the md5 of the package made, or an empty
 * value when the patch failed.
 */
public interface AppPatchCallback {
	void onFinish(String newApkmd5);
}
